// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.base): result of a check the app makes.
package com.tencent.qcloud.tim.uikit.base;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
