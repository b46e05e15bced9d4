// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat): the C2C chat layout.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;

public class ChatLayout extends AbsChatLayout {
    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public C2CChatManagerKit getChatManager() {
        // Always the C2C manager here; the public ChatLayout also serves group chats, through a
        // group chat manager picked from the chat type.
        return C2CChatManagerKit.getInstance();
    }
}
