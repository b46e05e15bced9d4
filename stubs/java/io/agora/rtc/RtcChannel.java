// Stand-in for Agora RTC 3.x (io.agora.rtc): a further channel of an engine, shared in-process like the engine's own.
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

public class RtcChannel {
    private final RtcEngine engine;
    private final String channelId;
    private IRtcChannelEventHandler handler;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean published;
    private final RtcHub.Member member;

    RtcChannel(RtcEngine engine, String channelId) {
        this.engine = engine;
        this.channelId = channelId;
        final RtcChannel owner = this;
        this.member = new RtcHub.Member(engine) {
            @Override
            boolean broadcaster() {
                return engine.profile() == Constants.CHANNEL_PROFILE_COMMUNICATION || role == Constants.CLIENT_ROLE_BROADCASTER;
            }

            @Override
            boolean published() {
                return published;
            }

            @Override
            void userJoined(int uid, int elapsed) {
                event(h -> h.onUserJoined(owner, uid, elapsed));
            }

            @Override
            void userOffline(int uid, int reason) {
                event(h -> h.onUserOffline(owner, uid, reason));
            }

            @Override
            void remoteAudio(int uid, int state, int reason, int elapsed, boolean first) {
                event(h -> h.onRemoteAudioStateChanged(owner, uid, state, reason, elapsed));
            }

            @Override
            void remoteVideo(int uid, int state, int reason, int elapsed, boolean first) {
                event(h -> h.onRemoteVideoStateChanged(owner, uid, state, reason, elapsed));
            }
        };
    }

    private void event(final java.util.function.Consumer<IRtcChannelEventHandler> callback) {
        RtcHub.post(() -> {
            if (handler != null) {
                callback.accept(handler);
            }
        });
    }

    /**
     * In the SDK, handlers are called later on its own thread. In this stub, queued callbacks run
     * on the calling thread before the public call returns.
     */
    private int changed() {
        RtcHub.sync();
        RtcHub.drain();
        return 0;
    }

    public String channelId() {
        return channelId;
    }

    public int setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
        return 0;
    }

    public int setClientRole(int role) {
        final int old = this.role;
        this.role = role;
        if (old != role && RtcHub.inChannel(member)) {
            event(h -> h.onClientRoleChanged(this, old, role));
        }
        return changed();
    }

    /**
     * This stub ignores the token and the options, while the SDK checks the token and uses the
     * options to choose subscriptions.
     */
    public int joinChannel(String token, String optionalInfo, int uid, ChannelMediaOptions options) {
        if (RtcHub.inChannel(member)) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        final int joined = RtcHub.join(member, channelId, uid);
        event(h -> h.onJoinChannelSuccess(this, joined, 0));
        return changed();
    }

    public int leaveChannel() {
        if (!RtcHub.inChannel(member)) {
            return -Constants.ERR_LEAVE_CHANNEL_REJECTED;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = member.elapsed() / 1000;
        RtcHub.leave(member);
        event(h -> h.onLeaveChannel(this, stats));
        return changed();
    }

    public int publish() {
        published = true;
        return changed();
    }

    public int unpublish() {
        published = false;
        return changed();
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    /** Leaves without callbacks of its own; the others see the user go offline. */
    void drop() {
        RtcHub.leave(member);
    }

    public int destroy() {
        drop();
        engine.removeChannel(this);
        return changed();
    }
}
