// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.base): result callback.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
