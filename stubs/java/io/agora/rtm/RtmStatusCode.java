// Stand-in for Agora RTM 1.4 (io.agora.rtm): the status and error codes the in-process service reports.
package io.agora.rtm;

/**
 * Only the codes this stub reports are defined here, whereas the SDK's groups hold more, such as
 * further connection-change reasons and invitation errors.
 */
public class RtmStatusCode {
    public interface ConnectionState {
        int CONNECTION_STATE_DISCONNECTED = 1;
        int CONNECTION_STATE_CONNECTING = 2;
        int CONNECTION_STATE_CONNECTED = 3;
        int CONNECTION_STATE_RECONNECTING = 4;
        int CONNECTION_STATE_ABORTED = 5;
    }

    public interface ConnectionChangeReason {
        int CONNECTION_CHANGE_REASON_LOGIN = 1;
        int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        int CONNECTION_CHANGE_REASON_LOGOUT = 6;
        int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
    }

    public interface LoginError {
        int LOGIN_ERR_INVALID_ARGUMENT = 3;
        int LOGIN_ERR_INVALID_TOKEN = 5;
        int LOGIN_ERR_ALREADY_LOGIN = 8;
    }

    public interface LogoutError {
        int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface RenewTokenError {
        int RENEW_TOKEN_ERR_INVALID_ARGUMENT = 2;
        int RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface JoinChannelError {
        int JOIN_CHANNEL_ERR_ALREADY_JOINED = 6;
        int JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface LeaveChannelError {
        int LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL = 3;
        int LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface ChannelMessageError {
        int CHANNEL_MESSAGE_ERR_FAILURE = 1;
        int CHANNEL_MESSAGE_ERR_NOT_LOGGED_IN = 102;
    }

    public interface PeerMessageError {
        int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
        int PEER_MESSAGE_ERR_INVALID_USERID = 6;
        int PEER_MESSAGE_ERR_NOT_LOGGED_IN = 102;
    }

    public interface PeerOnlineState {
        int PEER_ONLINE_STATE_ONLINE = 0;
        int PEER_ONLINE_STATE_OFFLINE = 2;
    }

    public interface PeerSubscriptionStatusError {
        int PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface QueryPeersOnlineStatusError {
        int QUERY_PEERS_ONLINE_STATUS_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface MessageType {
        int MESSAGE_TYPE_TEXT = 1;
    }

    public interface LocalInvitationState {
        int LOCAL_INVITATION_STATE_IDLE = 0;
        int LOCAL_INVITATION_STATE_SENT_TO_REMOTE = 1;
        int LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE = 2;
        int LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE = 3;
        int LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE = 4;
        int LOCAL_INVITATION_STATE_CANCELED = 5;
        int LOCAL_INVITATION_STATE_FAILURE = 6;
    }

    /**
     * The SDK has a state for an accepted answer still on its way to the caller, which this stub
     * skips by setting accepted directly.
     */
    public interface RemoteInvitationState {
        int REMOTE_INVITATION_STATE_INVITATION_RECEIVED = 1;
        int REMOTE_INVITATION_STATE_REFUSED = 3;
        int REMOTE_INVITATION_STATE_ACCEPTED = 4;
        int REMOTE_INVITATION_STATE_CANCELED = 5;
        int REMOTE_INVITATION_STATE_FAILURE = 6;
    }

    public interface LocalInvitationError {
        int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
        int LOCAL_INVITATION_ERR_NOT_LOGGEDIN = 4;
    }

    public interface RemoteInvitationError {
        int REMOTE_INVITATION_ERR_PEER_OFFLINE = 1;
    }

    public interface InvitationApiCallError {
        int INVITATION_API_CALL_ERR_INVALID_ARGUMENT = 1;
        int INVITATION_API_CALL_ERR_ALREADY_END = 3;
        int INVITATION_API_CALL_ERR_ALREADY_ACCEPT = 4;
        int INVITATION_API_CALL_ERR_ALREADY_SENT = 5;
    }
}
