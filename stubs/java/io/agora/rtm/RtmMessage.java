// Stand-in for Agora RTM 1.4 (io.agora.rtm): a text message, made by RtmClient.createMessage.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";

    protected RtmMessage() {
    }

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
