// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.base): a title bar.
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    void setTitle(String title, POSITION position);

    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }
}
