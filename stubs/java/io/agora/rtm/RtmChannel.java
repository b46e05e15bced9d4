// Stand-in for Agora RTM 1.4 (io.agora.rtm): a channel of the in-process signalling service; messages reach the other members.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private void event(final Consumer<RtmChannelListener> callback) {
        RtmHub.post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    private RtmChannelMember member() {
        return new RtmChannelMember(client.userId, channelId);
    }

    /** The other clients' channel objects joined to this channel. */
    private List<RtmChannel> others() {
        List<RtmChannel> others = new ArrayList<>();
        for (RtmChannel c : RtmHub.members(channelId)) {
            if (c.client != client) {
                others.add(c);
            }
        }
        return others;
    }

    private void countChanged() {
        final int count = RtmHub.members(channelId).size();
        for (RtmChannel c : RtmHub.members(channelId)) {
            c.event(l -> l.onMemberCountUpdated(count));
        }
    }

    public void join(ResultCallback<Void> callback) {
        if (!client.isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN, "not logged in");
        } else if (joined) {
            RtmHub.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_ALREADY_JOINED, "already joined");
        } else {
            joined = true;
            client.joined.add(this);
            RtmHub.members(channelId).add(this);
            RtmHub.ok(callback, null);
            final RtmChannelMember me = member();
            for (RtmChannel c : others()) {
                c.event(l -> l.onMemberJoined(me));
            }
            countChanged();
        }
        RtmHub.drain();
    }

    public void leave(ResultCallback<Void> callback) {
        if (!client.isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN, "not logged in");
        } else if (!joined) {
            RtmHub.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL, "not in channel");
        } else {
            remove();
            RtmHub.ok(callback, null);
        }
        RtmHub.drain();
    }

    /** Leaves without a callback of its own; the other members see the member leave. */
    void remove() {
        if (!joined) {
            return;
        }
        joined = false;
        client.joined.remove(this);
        RtmHub.members(channelId).remove(this);
        final RtmChannelMember me = member();
        for (RtmChannel c : others()) {
            c.event(l -> l.onMemberLeft(me));
        }
        countChanged();
    }

    public void release() {
        remove();
        RtmHub.drain();
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        sendMessage(message, null, callback);
    }

    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (!client.isOnline()) {
            RtmHub.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!joined) {
            RtmHub.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE, "not in channel");
        } else {
            final RtmChannelMember me = member();
            for (RtmChannel c : others()) {
                c.event(l -> l.onMessageReceived(message, me));
            }
            RtmHub.ok(callback, null);
        }
        RtmHub.drain();
    }

    /**
     * The members are listed even when this client is not logged in, whereas the SDK fails this
     * call for a client that is not logged in.
     */
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> members = new ArrayList<>();
        for (RtmChannel c : RtmHub.members(channelId)) {
            members.add(c.member());
        }
        RtmHub.ok(callback, members);
        RtmHub.drain();
    }
}
