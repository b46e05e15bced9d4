// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit): init, configs and login over the in-process IM.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

public class TUIKit {
    private static Context appContext;
    private static TUIKitConfigs configs = new TUIKitConfigs();

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        // The sdkAppID argument is ignored here, whereas TUIKit's own init uses it to start the IM
        // SDK.
        appContext = context.getApplicationContext();
        TUIKit.configs = configs;
        NetWorkUtils.sIMSDKConnected = true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public static void login(String userId, String userSig, IUIKitCallBack callback) {
        TIMManager.getInstance().login(userId, userSig, toTIM(callback));
    }

    private static TIMCallBack toTIM(final IUIKitCallBack callback) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess(null);
            }
        };
    }
}
