// Stand-in for Agora RTM 1.4 (io.agora.rtm): a member of a channel.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
