// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.base): the chat to open.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    private String chatName = "";
    /** TIMConversationType.value(): 1 is C2C. */
    private int type = 1;
    /** The peer's IM user id. */
    private String id;
    /** The peer's user id in the app (the fork's addition). */
    private int userId;

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
