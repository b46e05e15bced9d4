// Stand-in for Agora RTM 1.4 (io.agora.rtm): call invitations between clients of the in-process signalling service.
package io.agora.rtm;

import java.util.function.Consumer;

import io.agora.rtm.RtmStatusCode.InvitationApiCallError;
import io.agora.rtm.RtmStatusCode.LocalInvitationState;
import io.agora.rtm.RtmStatusCode.RemoteInvitationState;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    private void event(final Consumer<RtmCallEventListener> callback) {
        RtmHub.post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    private static RtmCallManager of(RtmClient client) {
        return client.getRtmCallManager();
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        LocalInvitation invitation = new LocalInvitation(calleeId);
        invitation.caller = client;
        return invitation;
    }

    /** Sent: the callback's onSuccess; then, after a network round trip, either onLocalInvitationFailure, or the callee's
     *  onRemoteInvitationReceived followed by this side's onLocalInvitationReceivedByPeer. */
    public void sendLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || invitation.caller != client) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "invalid invitation");
        } else if (invitation.state != LocalInvitationState.LOCAL_INVITATION_STATE_IDLE) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_SENT, "already sent");
        } else {
            invitation.state = LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE;
            RtmHub.ok(callback, null);
            // Delivery comes after a fixed 200 ms on the main looper, and a pending invitation
            // never expires here, whereas the SDK fails an unanswered invitation once its timeout
            // passes.
            RtmHub.later(() -> deliver(invitation));
        }
        RtmHub.drain();
    }

    /** The invitation reaches the service; one canceled meanwhile goes no further. */
    private void deliver(final LocalInvitation invitation) {
        if (invitation.state == LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE) {
            RtmClient callee = RtmHub.ONLINE.get(invitation.getCalleeId());
            if (!client.isOnline() || callee == null) {
                final int code = client.isOnline() ? RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE
                        : RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_NOT_LOGGEDIN;
                invitation.state = LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE;
                event(l -> l.onLocalInvitationFailure(invitation, code));
            } else {
                final RemoteInvitation remote = new RemoteInvitation(invitation, callee);
                invitation.remote = remote;
                invitation.state = LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE;
                of(callee).event(l -> l.onRemoteInvitationReceived(remote));
                event(l -> l.onLocalInvitationReceivedByPeer(invitation));
            }
        }
    }

    public void cancelLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || invitation.caller != client) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "invalid invitation");
        } else if (invitation.state == LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_ACCEPT, "already accepted");
        } else if (invitation.state != LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE
                && invitation.state != LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END, "invitation ended");
        } else {
            invitation.state = LocalInvitationState.LOCAL_INVITATION_STATE_CANCELED;
            RtmHub.ok(callback, null);
            event(l -> l.onLocalInvitationCanceled(invitation));
            final RemoteInvitation remote = invitation.remote;
            if (remote != null && remote.state == RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED) {
                remote.state = RemoteInvitationState.REMOTE_INVITATION_STATE_CANCELED;
                of(remote.callee).event(l -> l.onRemoteInvitationCanceled(remote));
            }
        }
        RtmHub.drain();
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    /** Answered: the callback's onSuccess, this side's onRemoteInvitationAccepted/Refused, then the
     *  caller's onLocalInvitationAccepted/Refused with the response; a caller gone offline fails it. */
    private void answer(final RemoteInvitation remote, final boolean accept, ResultCallback<Void> callback) {
        if (remote == null || remote.callee != client) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT, "invalid invitation");
        } else if (remote.state == RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_ACCEPT, "already accepted");
        } else if (remote.state != RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED) {
            RtmHub.fail(callback, InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END, "invitation ended");
        } else {
            // Unlike the SDK, the answer reaches the caller at once with no network round trip,
            // and the callee goes straight to accepted or refused.
            RtmHub.ok(callback, null);
            final LocalInvitation local = remote.local;
            final String response = remote.getResponse();
            if (!local.caller.isOnline()) {
                remote.state = RemoteInvitationState.REMOTE_INVITATION_STATE_FAILURE;
                event(l -> l.onRemoteInvitationFailure(remote,
                        RtmStatusCode.RemoteInvitationError.REMOTE_INVITATION_ERR_PEER_OFFLINE));
            } else if (accept) {
                remote.state = RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED;
                local.state = LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE;
                local.setResponse(response);
                event(l -> l.onRemoteInvitationAccepted(remote));
                of(local.caller).event(l -> l.onLocalInvitationAccepted(local, response));
            } else {
                remote.state = RemoteInvitationState.REMOTE_INVITATION_STATE_REFUSED;
                local.state = LocalInvitationState.LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE;
                local.setResponse(response);
                event(l -> l.onRemoteInvitationRefused(remote));
                of(local.caller).event(l -> l.onLocalInvitationRefused(local, response));
            }
        }
        RtmHub.drain();
    }
}
