// Stand-in for Agora RTM 1.4 (io.agora.rtm): a call invitation sent by this client.
package io.agora.rtm;

/**
 * This carries no channel ID, unlike the SDK's invitation, which has setChannelId.
 */
public class LocalInvitation {
    private final String calleeId;
    private String content;
    private String response;
    int state = RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_IDLE;
    RtmClient caller;
    RemoteInvitation remote;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }
}
