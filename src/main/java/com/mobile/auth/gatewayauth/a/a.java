/*
 * Wraps an AuthnHelper from the imported com.cmic.sso.sdk library in a subclass of a_2 whose
 * working methods are native, loaded from a shared library. The private constructor stores
 * context, listener, app key, secret and timeout in inherited fields, sets the helper's timeout,
 * and then calls the native a(). A long run of static access methods lets other code read or set
 * inherited state on a given instance, such as the token listener g_2, the UStruct l and the
 * string d_3, or call d(value).
 */
package com.mobile.auth.gatewayauth.a;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.a_2;
import com.mobile.auth.gatewayauth.model.UStruct;

public class a extends a_2 {
    private static a t;
    private TokenListener r;
    private String u;
    private String v;
    private LoginAuthActivity w;
    /**
     * Obtained in the constructor for the application context, and given the timeout before the
     * native a() runs.
     */
    private AuthnHelper s;

    // Most of the logic is implemented natively
    static {
        // If the library cannot load, UnsatisfiedLinkError propagates out of class initialisation,
        // so no native method below can be reached.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
        t = null;
    }

    // Accessors for the listener classes bound to this instance
    static TokenResultListener access$9800(a auth) {
        return auth.g_2;
    }

    /**
     * Stores into d_3 and hands the same value back, so the caller can use the call as an
     * expression.
     */
    static String access$9900(a auth, String value) {
        auth.d_3 = value;
        return value;
    }

    static TokenResultListener access$10000(a auth) {
        return auth.g_2;
    }

    static void access$10100(a auth, String value) {
        auth.d(value);
    }

    static UStruct access$10200(a auth) {
        return auth.l;
    }

    /**
     * Same write-and-return shape as above, for the private field v.
     */
    static String access$10300(a auth, String value) {
        auth.v = value;
        return value;
    }

    static UStruct access$10400(a auth) {
        return auth.l;
    }

    static UStruct access$10500(a auth) {
        return auth.l;
    }

    static UStruct access$10600(a auth) {
        return auth.l;
    }

    static UStruct access$10700(a auth) {
        return auth.l;
    }

    static String access$10800(a auth) {
        return auth.d_3;
    }

    static String access$10900(a auth) {
        return auth.a_3;
    }

    static Context access$11000(a auth) {
        return auth.c_3;
    }

    static int access$11100(a auth) {
        return auth.n_2;
    }

    static PreLoginResultListener access$11200(a auth) {
        return auth.h_2;
    }

    static String access$11300(a auth) {
        return auth.d_3;
    }

    static String access$11400(a auth) {
        return auth.d_3;
    }

    static String access$11500(a auth) {
        return auth.a_3;
    }

    static Context access$11600(a auth) {
        return auth.c_3;
    }

    static TokenResultListener access$11700(a auth) {
        return auth.g_2;
    }

    static TokenResultListener access$11800(a auth) {
        return auth.g_2;
    }

    static String access$11900(a auth) {
        return auth.a_3;
    }

    static TokenResultListener access$12000(a auth) {
        return auth.g_2;
    }

    private a(Context context, TokenResultListener tokenResultListener, String appKey, String appSecret, int timeout) {
        this.c_3 = context;
        this.g_2 = tokenResultListener;
        this.i_2 = appKey;
        this.j_2 = appSecret;
        // A null context throws NullPointerException here, so s, k and the two labels below are
        // never set.
        s = AuthnHelper.getInstance(this.c_3.getApplicationContext());
        s.setOverTime(timeout);
        // The timeout is kept twice, in the helper and in k; a later change to one does not update
        // the other.
        this.k = timeout;
        this.a_3 = "cm_zyhl";
        this.b_3 = "CMCC";
        // Called last, so the native initialiser runs only after every field above is assigned.
        this.a();
    }

    /**
     * The constructor is private, so code outside this class gets an instance through this native
     * factory, which takes the same parameters.
     */
    public static native a a(Context context, TokenResultListener tokenResultListener, String appKey, String appSecret, int timeout);

    @Override
    public native void a();

    @Override
    public native void a(Context context, String pkgName);

    public native void a(AuthThemeConfig themeConfig);

    public native void a(LoginAuthActivity activity);

    @Override
    public native void a(String value);

    @Override
    public native void a(String operatorType, int timeMills, PreLoginResultListener preLoginResultListener);

    @Override
    protected native void a(String expandParams, String firstScene, String secondScene);

    @Override
    public native void a(boolean resultFromToken, String resultFrom, String resultMill);

    @Override
    public native void b();

    @Override
    public native void b(String value);
}
