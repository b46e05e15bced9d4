// Stand-in for Agora RTM 1.4 (io.agora.rtm): channel attribute; the app only names it in callbacks.
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
