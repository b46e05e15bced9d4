// Stand-in for Agora RTM 1.4 (io.agora.rtm): a client of the in-process signalling service (RtmHub); each createInstance is one client.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class RtmClient {
    private final RtmClientListener listener;
    private final RtmCallManager callManager;
    final Set<String> subscribed = new HashSet<>();
    final List<RtmChannel> joined = new ArrayList<>();
    String userId;
    private String token;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
        this.callManager = new RtmCallManager(this);
    }

    /**
     * The context and app id are ignored and nothing can fail here, whereas the SDK's
     * createInstance declares that it throws Exception and uses the app id to reach its service.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    boolean isOnline() {
        return userId != null && RtmHub.ONLINE.get(userId) == this;
    }

    void event(final Consumer<RtmClientListener> callback) {
        RtmHub.post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    private void state(int state, int reason) {
        event(l -> l.onConnectionStateChanged(state, reason));
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
        } else if (userId == null || userId.trim().isEmpty()) {
            RtmHub.fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
        } else if (token == null || token.isEmpty()) {
            RtmHub.fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_TOKEN, "invalid token");
        } else {
            state(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
            RtmClient previous = RtmHub.ONLINE.get(userId);
            if (previous != null) {
                previous.drop();
                previous.state(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
            }
            this.userId = userId;
            this.token = token;
            RtmHub.ONLINE.put(userId, this);
            state(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            RtmHub.ok(callback, null);
            List<Object[]> kept = RtmHub.OFFLINE.remove(userId);
            if (kept != null) {
                for (Object[] m : kept) {
                    event(l -> l.onMessageReceived((RtmMessage) m[1], (String) m[0]));
                }
            }
            if (previous == null) {
                RtmHub.onlineStateChanged(userId, RtmStatusCode.PeerOnlineState.PEER_ONLINE_STATE_ONLINE);
            }
        }
        RtmHub.drain();
    }

    /** Leaves the service: its channels, its subscriptions and its user id. */
    private void drop() {
        for (RtmChannel channel : new ArrayList<>(joined)) {
            channel.remove();
        }
        subscribed.clear();
        RtmHub.ONLINE.remove(userId);
    }

    public void logout(ResultCallback<Void> callback) {
        if (!isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
        } else {
            drop();
            state(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
            RtmHub.ok(callback, null);
            RtmHub.onlineStateChanged(userId, RtmStatusCode.PeerOnlineState.PEER_ONLINE_STATE_OFFLINE);
        }
        RtmHub.drain();
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        if (!isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.RenewTokenError.RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN, "not logged in");
        } else if (token == null || token.isEmpty()) {
            RtmHub.fail(callback, RtmStatusCode.RenewTokenError.RENEW_TOKEN_ERR_INVALID_ARGUMENT, "invalid token");
        } else {
            // The token is only stored: tokens never expire here, so onTokenExpired is never
            // fired, unlike the SDK.
            this.token = token;
            RtmHub.ok(callback, null);
        }
        RtmHub.drain();
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        // Any channel id is accepted here and a new object is returned each time, whereas the SDK
        // returns null for an invalid or already created channel id.
        return new RtmChannel(this, channelId, listener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** Delivers at once to a logged-in peer; keeps it for an offline peer when offline messaging is on. */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        // No message length or rate limit is checked here, unlike the SDK, which rejects oversized
        // or too frequent peer messages.
        if (!isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_NOT_LOGGED_IN, "not logged in");
        } else if (peerId == null || peerId.isEmpty()) {
            RtmHub.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
        } else if (RtmHub.ONLINE.containsKey(peerId)) {
            final String from = userId;
            RtmHub.ONLINE.get(peerId).event(l -> l.onMessageReceived(message, from));
            RtmHub.ok(callback, null);
        } else if (options != null && options.enableOfflineMessaging) {
            List<Object[]> kept = RtmHub.OFFLINE.get(peerId);
            if (kept == null) {
                kept = new ArrayList<>();
                RtmHub.OFFLINE.put(peerId, kept);
            }
            kept.add(new Object[]{userId, message});
            RtmHub.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_CACHED_BY_SERVER, "cached by server");
        } else {
            RtmHub.fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
        }
        RtmHub.drain();
    }

    private Map<String, Integer> status(Set<String> peerIds) {
        Map<String, Integer> status = new HashMap<>();
        for (String id : peerIds) {
            status.put(id, RtmHub.ONLINE.containsKey(id) ? RtmStatusCode.PeerOnlineState.PEER_ONLINE_STATE_ONLINE
                    : RtmStatusCode.PeerOnlineState.PEER_ONLINE_STATE_OFFLINE);
        }
        return status;
    }

    /** Reports the peers' current states at once, then every change while this client stays logged in. */
    public void subscribePeersOnlineStatus(Set<String> peerIds, ResultCallback<Void> callback) {
        if (!isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.PeerSubscriptionStatusError.PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN,
                    "not logged in");
        } else {
            subscribed.addAll(peerIds);
            RtmHub.ok(callback, null);
            final Map<String, Integer> status = status(peerIds);
            event(l -> l.onPeersOnlineStatusChanged(status));
        }
        RtmHub.drain();
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        if (!isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.QueryPeersOnlineStatusError.QUERY_PEERS_ONLINE_STATUS_ERR_USER_NOT_LOGGED_IN,
                    "not logged in");
        } else {
            Map<String, Boolean> online = new HashMap<>();
            for (String id : peerIds) {
                online.put(id, RtmHub.ONLINE.containsKey(id));
            }
            RtmHub.ok(callback, online);
        }
        RtmHub.drain();
    }
}
