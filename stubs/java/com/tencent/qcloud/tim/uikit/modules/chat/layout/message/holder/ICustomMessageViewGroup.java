// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder):
// the row of a custom message, which the app fills (RelativeLayout params apply).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    /** Replaces the whole row (avatar and bubble) with view. */
    void addMessageItemView(View view);

    /** Puts view into the message's bubble. */
    void addMessageContentView(View view);
}
