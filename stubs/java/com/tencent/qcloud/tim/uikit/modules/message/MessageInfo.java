// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.message): a message as the chat shows it.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    private final V2TIMMessage timMessage;
    private boolean read;
    private boolean peerRead;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    /** The message id, set once the message is sent. */
    public String getId() {
        return timMessage.getMsgID();
    }

    public String getFromUser() {
        return timMessage.getSender();
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    public boolean isRead() {
        return read || timMessage.isRead();
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPeerRead() {
        return peerRead || timMessage.isPeerRead();
    }

    public void setPeerRead(boolean peerRead) {
        this.peerRead = peerRead;
    }

    /** What a list shows for the message: its text, a tag for media, or a custom message's description. */
    public Object getExtra() {
        switch (timMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return timMessage.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return "[语音] " + timMessage.getSoundElem().getDuration() + "\"";
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return timMessage.getCustomElem().getDescription();
            default:
                return "";
        }
    }
}
