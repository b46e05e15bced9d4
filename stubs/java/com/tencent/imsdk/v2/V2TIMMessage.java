// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a C2C message, as one user's client holds it.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;

    private final int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;
    private String msgID;
    private String sender;
    private String userID;
    private long timestamp;
    private long seq;
    private boolean self = true;
    private boolean read = true;
    private boolean peerRead;

    V2TIMMessage(int elemType) {
        this.elemType = elemType;
    }

    /** Called by the in-process IM when the message is sent. */
    public void stamp(String msgID, String sender, String userID, long timestamp, long seq) {
        // The SDK's V2TIMMessage has no public stamp method; there the SDK itself sets the ID,
        // sender, time and sequence when it sends the message.
        this.msgID = msgID;
        this.sender = sender;
        this.userID = userID;
        this.timestamp = timestamp;
        this.seq = seq;
        this.self = true;
        this.read = true;
        this.peerRead = false;
    }

    /** The receiver's copy: not its own, unread, its conversation is the sender's. */
    public V2TIMMessage copyFor(String senderId) {
        // The SDK has no copyFor either; in the SDK, the receiver's copy reaches the receiver as a
        // message of its own.
        V2TIMMessage m = new V2TIMMessage(elemType);
        m.textElem = textElem;
        m.customElem = customElem;
        m.imageElem = imageElem;
        m.soundElem = soundElem;
        m.msgID = msgID;
        m.sender = sender;
        m.userID = senderId;
        m.timestamp = timestamp;
        m.seq = seq;
        m.self = false;
        m.read = false;
        return m;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The other user of the C2C conversation. */
    public String getUserID() {
        return userID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public void setPeerRead(boolean peerRead) {
        this.peerRead = peerRead;
    }
}
