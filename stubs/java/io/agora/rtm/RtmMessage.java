// Stand-in for Agora RTM 1.4 (io.agora.rtm): a text message, made by RtmClient.createMessage.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    private boolean offline;
    private long serverReceivedTs;

    protected RtmMessage() {
    }

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMessageType() {
        return RtmStatusCode.MessageType.MESSAGE_TYPE_TEXT;
    }

    public boolean isOfflineMessage() {
        return offline;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    /** The copy a receiver gets, stamped as the server would stamp it. */
    RtmMessage received(boolean offline) {
        RtmMessage copy = new RtmMessage(text);
        copy.offline = offline;
        copy.serverReceivedTs = System.currentTimeMillis();
        return copy;
    }
}
