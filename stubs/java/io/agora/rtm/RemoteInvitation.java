// Stand-in for Agora RTM 1.4 (io.agora.rtm): a call invitation received from a peer.
package io.agora.rtm;

/**
 * This carries no channel ID, unlike the SDK's, which has getChannelId.
 */
public class RemoteInvitation {
    private final String callerId;
    private final String content;
    private String response;
    int state = RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED;
    final LocalInvitation local;
    final RtmClient callee;

    RemoteInvitation(LocalInvitation local, RtmClient callee) {
        this.local = local;
        this.callee = callee;
        this.callerId = local.caller.userId;
        this.content = local.getContent();
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
