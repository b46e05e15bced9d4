// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.component.video.listener).
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
