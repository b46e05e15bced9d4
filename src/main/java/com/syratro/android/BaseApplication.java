package com.syratro.android;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.boxing.BoxingMediaLoader;
import com.blankj.utilcode.util.ActivityUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.syratro.android.common.im.IMLoginUtil;
import com.syratro.android.ui.listener.BoxingGlideLoader;
import com.syratro.android.utils.EXTKt;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import java.util.Map;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

/**
 * The application: sets up storage (MMKV, LitePal), the IM SDK, the image picker, Umeng and the WeChat API, and keeps
 * the process-wide call state and the views shown over the current screen.
 */
public class BaseApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static BaseApplication instance;
    /** True while a call screen is open. */
    public static boolean IS_CALL = false;

    public IWXAPI mWxApi;
    /** Deep-link parameters handed on by JMLink, sent along with the login requests. */
    public Map<String, String> jplinkMap;

    private LocalInvitation localInvitation;
    private RemoteInvitation remoteInvitation;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        LitePal.initialize(this);
        IMLoginUtil.INSTANCE.initTencentIMSdk(this);
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        UMConfigure.init(this, UMENG_APP_KEY, EXTKt.getChannelId(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
        FileDownloader.setup(this);
    }

    public LocalInvitation getLocalInvitation() {
        return localInvitation;
    }

    public void setLocalInvitation(LocalInvitation localInvitation) {
        this.localInvitation = localInvitation;
    }

    public RemoteInvitation getRemoteInvitation() {
        return remoteInvitation;
    }

    public void setRemoteInvitation(RemoteInvitation remoteInvitation) {
        this.remoteInvitation = remoteInvitation;
    }

    /** Shows the view over the current screen, placed by gravity. */
    public void showView(View view, FrameLayout.LayoutParams params, int gravity) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || view.getParent() != null) {
            return;
        }
        params.gravity = gravity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
    }

    /** Removes a view that showView put up. */
    public void hideView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
