// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.config): general settings.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private boolean showRead;
    private int videoRecordMaxTime = 10;

    /** Whether the chat shows read/unread under the user's own messages. */
    public boolean isShowRead() {
        return showRead;
    }

    public void setShowRead(boolean showRead) {
        this.showRead = showRead;
    }

    public int getVideoRecordMaxTime() {
        return videoRecordMaxTime;
    }

    public void setVideoRecordMaxTime(int videoRecordMaxTime) {
        this.videoRecordMaxTime = videoRecordMaxTime;
    }
}
