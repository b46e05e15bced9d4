/*
 * Configures an a_2 subclass whose operations are native methods from a loaded shared library,
 * while the Java side only records and exposes state. The private constructor stores context,
 * listener, app key, secret and timeout in inherited fields, sets the labels a_3 and b_3, and
 * calls the native a() last. A long series of static access methods reads or replaces inherited
 * state (the context c_3, the strings a_3, d_3, f and m, the HashMap o, the UStruct l and the int
 * n_2) and forwards calls to f(), d(value) and the three-string a(...). Replacing o or d_3 swaps
 * the reference, so anyone holding the earlier map or string keeps the old object.
 */
package com.mobile.auth.gatewayauth.ctcc;

import android.content.Context;

import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.g;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.a_2;
import com.mobile.auth.gatewayauth.model.UStruct;

import java.util.HashMap;

public class a extends a_2 {
    private static a s;
    private PreCodeListener r;
    private g t;

    // Most of the logic is implemented natively
    static {
        // If the library cannot load, UnsatisfiedLinkError leaves this class uninitialised and
        // every native method below unreachable.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
        s = null;
    }

    // Accessors for the listener classes bound to this instance
    static String access$9800(a auth) {
        return auth.f;
    }

    /**
     * Returns a raw HashMap, so entries come back as Object and callers must cast them;
     * access$10000, 10200, 10400, 10600 and 16200 return the same field.
     */
    static HashMap access$9900(a auth) {
        return auth.o;
    }

    static HashMap access$10000(a auth) {
        return auth.o;
    }

    static Context access$10100(a auth) {
        return auth.c_3;
    }

    static HashMap access$10200(a auth) {
        return auth.o;
    }

    static Context access$10300(a auth) {
        return auth.c_3;
    }

    static HashMap access$10400(a auth) {
        return auth.o;
    }

    static Context access$10500(a auth) {
        return auth.c_3;
    }

    static HashMap access$10600(a auth) {
        return auth.o;
    }

    static String access$10700(a auth) {
        return auth.a_3;
    }

    static PreLoginResultListener access$10800(a auth) {
        return auth.h_2;
    }

    /**
     * Calls the inherited method f(), which is separate from the String field f that access$9800
     * and access$15200 read and access$13200 writes.
     */
    static void access$10900(a auth) {
        auth.f();
    }

    static String access$11000(a auth) {
        return auth.d_3;
    }

    static UStruct access$11100(a auth) {
        return auth.l;
    }

    static UStruct access$11200(a auth) {
        return auth.l;
    }

    static UStruct access$11300(a auth) {
        return auth.l;
    }

    static UStruct access$11400(a auth) {
        return auth.l;
    }

    static UStruct access$11500(a auth) {
        return auth.l;
    }

    static String access$11600(a auth) {
        return auth.d_3;
    }

    static String access$11700(a auth) {
        return auth.a_3;
    }

    static Context access$11800(a auth) {
        return auth.c_3;
    }

    static String access$11900(a auth) {
        return auth.d_3;
    }

    static String access$12000(a auth) {
        return auth.m;
    }

    static String access$12100(a auth) {
        return auth.a_3;
    }

    static Context access$12200(a auth) {
        return auth.c_3;
    }

    static TokenResultListener access$12300(a auth) {
        return auth.g_2;
    }

    /**
     * Writes d_3 and returns the value, so the call works as an expression; access$13500 is
     * identical.
     */
    static String access$12400(a auth, String value) {
        auth.d_3 = value;
        return value;
    }

    /**
     * Swaps o for the given map, which may be null, and returns it; access$12800 does the same,
     * and maps fetched earlier through the getters are not affected.
     */
    static HashMap access$12500(a auth, HashMap map) {
        auth.o = map;
        return map;
    }

    /**
     * a(String, String, String) is not overridden here, so this forward and the identical ones
     * from access$13000 through access$14300 reach the inherited implementation.
     */
    static void access$12600(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static int access$12700(a auth) {
        return auth.n_2;
    }

    static HashMap access$12800(a auth, HashMap map) {
        auth.o = map;
        return map;
    }

    /**
     * Forwards to the inherited d(value); access$13800 repeats it.
     */
    static void access$12900(a auth, String value) {
        auth.d(value);
    }

    static void access$13000(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static String access$13100(a auth) {
        return auth.d_3;
    }

    /**
     * The only accessor that writes the String field f.
     */
    static String access$13200(a auth, String value) {
        auth.f = value;
        return value;
    }

    static void access$13300(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static UStruct access$13400(a auth) {
        return auth.l;
    }

    static String access$13500(a auth, String value) {
        auth.d_3 = value;
        return value;
    }

    static void access$13600(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static UStruct access$13700(a auth) {
        return auth.l;
    }

    static void access$13800(a auth, String value) {
        auth.d(value);
    }

    static void access$13900(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static UStruct access$14000(a auth) {
        return auth.l;
    }

    static void access$14100(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static UStruct access$14200(a auth) {
        return auth.l;
    }

    static void access$14300(a auth, String first, String second, String third) {
        auth.a(first, second, third);
    }

    static UStruct access$14400(a auth) {
        return auth.l;
    }

    static String access$14500(a auth) {
        return auth.d_3;
    }

    static String access$14600(a auth) {
        return auth.a_3;
    }

    static Context access$14700(a auth) {
        return auth.c_3;
    }

    static String access$14800(a auth) {
        return auth.d_3;
    }

    static String access$14900(a auth) {
        return auth.m;
    }

    static String access$15000(a auth) {
        return auth.a_3;
    }

    static Context access$15100(a auth) {
        return auth.c_3;
    }

    static String access$15200(a auth) {
        return auth.f;
    }

    static UStruct access$15300(a auth) {
        return auth.l;
    }

    static UStruct access$15400(a auth) {
        return auth.l;
    }

    static UStruct access$15500(a auth) {
        return auth.l;
    }

    static UStruct access$15600(a auth) {
        return auth.l;
    }

    static UStruct access$15700(a auth) {
        return auth.l;
    }

    static String access$15800(a auth) {
        return auth.d_3;
    }

    static String access$15900(a auth) {
        return auth.a_3;
    }

    static Context access$16000(a auth) {
        return auth.c_3;
    }

    static int access$16100(a auth) {
        return auth.n_2;
    }

    static HashMap access$16200(a auth) {
        return auth.o;
    }

    /**
     * Nothing here dereferences context, so a null context is stored without error and any failure
     * surfaces later; the timeout goes only into k.
     */
    private a(Context context, TokenResultListener tokenResultListener, String appKey, String appSecret, int timeout) {
        this.c_3 = context;
        this.g_2 = tokenResultListener;
        this.i_2 = appKey;
        this.j_2 = appSecret;
        this.k = timeout;
        this.a_3 = "ct_sjl";
        this.b_3 = "CTCC";
        // Runs after every field is assigned, so the native initialiser can read all of them.
        this.a();
    }

    /**
     * Because the constructor is private, callers outside the class get instances through this
     * native factory.
     */
    public static native a a(Context context, TokenResultListener tokenResultListener, String appKey, String appSecret, int timeout);

    @Override
    public native void a();

    @Override
    public native void a(Context context, String pkgName);

    @Override
    public native void a(String value);

    @Override
    public native void a(String operatorType, int timeMills, PreLoginResultListener preLoginResultListener);

    @Override
    public native void b(String value);

    protected native boolean h();
}
