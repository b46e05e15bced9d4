// Stand-in for Agora RTC 3.x (io.agora.rtc): an engine with no camera, microphone or network; channels are shared
// in-process (RtcHub), so another engine joining the same channel name is a remote user.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private final List<RtcChannel> rtcChannels = new ArrayList<>();
    private final RtcHub.Member self = new RtcHub.Member(this) {
        @Override
        boolean broadcaster() {
            return profile == Constants.CHANNEL_PROFILE_COMMUNICATION || role == Constants.CLIENT_ROLE_BROADCASTER;
        }

        @Override
        boolean published() {
            return true;
        }

        @Override
        void userJoined(int uid, int elapsed) {
            event(h -> h.onUserJoined(uid, elapsed));
        }

        @Override
        void userOffline(int uid, int reason) {
            event(h -> h.onUserOffline(uid, reason));
        }

        @Override
        void remoteAudio(int uid, int state, int reason, int elapsed, boolean first) {
            event(h -> h.onRemoteAudioStateChanged(uid, state, reason, elapsed));
            if (first) {
                event(h -> h.onFirstRemoteAudioDecoded(uid, elapsed));
            }
        }

        @Override
        void remoteVideo(int uid, int state, int reason, int elapsed, boolean first) {
            event(h -> h.onRemoteVideoStateChanged(uid, state, reason, elapsed));
            if (first) {
                final VideoEncoderConfiguration.VideoDimensions size = remoteSize(uid);
                event(h -> h.onFirstRemoteVideoDecoded(uid, size.width, size.height, elapsed));
            }
        }
    };
    private int profile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean audio = true;
    private boolean localAudio = true;
    private boolean audioMuted;
    private boolean video;
    private boolean localVideo = true;
    private boolean videoMuted;
    private VideoEncoderConfiguration encoder = new VideoEncoderConfiguration();
    private IVideoSource videoSource;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Each call makes a new engine (a test may make a second one to play the remote user). */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // This stub never checks the context or the app ID, while the SDK rejects an invalid app
        // ID.
        RtcEngine engine = new RtcEngine(handler);
        RtcHub.ENGINES.add(engine);
        return engine;
    }

    /** Destroys every engine of the process, as the SDK's single engine; their users leave their channels. */
    public static synchronized void destroy() {
        for (RtcEngine engine : RtcHub.ENGINES) {
            RtcHub.leave(engine.self);
            for (RtcChannel channel : engine.rtcChannels) {
                channel.drop();
            }
            engine.rtcChannels.clear();
            engine.setVideoSource(null);
        }
        RtcHub.ENGINES.clear();
        RtcHub.sync();
        RtcHub.drain();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    void event(final java.util.function.Consumer<IRtcEngineEventHandler> callback) {
        RtcHub.post(() -> {
            if (handler != null) {
                callback.accept(handler);
            }
        });
    }

    boolean sendsAudio() {
        return audio && localAudio && !audioMuted;
    }

    boolean sendsVideo() {
        return video && localVideo && !videoMuted;
    }

    int profile() {
        return profile;
    }

    void removeChannel(RtcChannel channel) {
        rtcChannels.remove(channel);
    }

    /**
     * The SDK reports the size it decoded. This stub takes the size from the sending engine's
     * encoder dimensions, or the default 640x360 when no joined engine has that uid.
     */
    private static VideoEncoderConfiguration.VideoDimensions remoteSize(int uid) {
        for (RtcEngine engine : RtcHub.ENGINES) {
            if (RtcHub.inChannel(engine.self) && engine.self.uid == uid) {
                return engine.encoder.dimensions;
            }
        }
        return new VideoEncoderConfiguration().dimensions;
    }

    private int changed() {
        RtcHub.sync();
        RtcHub.drain();
        return 0;
    }

    /**
     * This stub never checks the token. The state and join callbacks run before this returns,
     * rather than later on the SDK's own thread.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (RtcHub.inChannel(self)) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        final String channel = channelName;
        final int joined = RtcHub.join(self, channelName, uid);
        event(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING));
        event(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
        event(h -> h.onJoinChannelSuccess(channel, joined, 0));
        return changed();
    }

    public int leaveChannel() {
        if (RtcHub.inChannel(self)) {
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = self.elapsed() / 1000;
            RtcHub.leave(self);
            event(h -> h.onLeaveChannel(stats));
            event(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                    Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
        }
        return changed();
    }

    public RtcChannel createRtcChannel(String channelId) {
        RtcChannel channel = new RtcChannel(this, channelId);
        rtcChannels.add(channel);
        return channel;
    }

    /**
     * This does nothing in this stub, while the SDK hands the new token to its server.
     */
    public int renewToken(String token) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        this.profile = profile;
        return changed();
    }

    public int setClientRole(int role) {
        final int old = this.role;
        this.role = role;
        if (old != role && RtcHub.inChannel(self)) {
            event(h -> h.onClientRoleChanged(old, role));
        }
        return changed();
    }

    public int enableAudio() {
        audio = true;
        return changed();
    }

    public int disableAudio() {
        audio = false;
        return changed();
    }

    public int enableVideo() {
        video = true;
        return changed();
    }

    public int disableVideo() {
        video = false;
        return changed();
    }

    public int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        return changed();
    }

    public int enableLocalVideo(boolean enabled) {
        localVideo = enabled;
        return changed();
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return changed();
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return changed();
    }

    /**
     * This stub ignores the argument, so remote video keeps being reported as before, unlike in
     * the SDK.
     */
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    /**
     * This stub only returns 0 for audio routing, dual streams, beauty, camera, preview and view
     * setup here and below, where the SDK acts on each.
     */
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        return 0;
    }

    /**
     * This stub reads back only the dimensions, in remoteSize, while the SDK also applies frame
     * rate, bitrate and orientation to its encoder.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoder = config;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /** An external source is started at once; the frames it hands over are dropped (no encoder). */
    public int setVideoSource(IVideoSource source) {
        if (videoSource != null) {
            videoSource.onStop();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source != null && source.onInitialize(new IVideoFrameConsumer() {
            @Override
            public void consumeByteBufferFrame(java.nio.ByteBuffer buffer, int format, int width, int height,
                                               int rotation, long timestamp) {
            }

            @Override
            public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation,
                                              long timestamp) {
            }

            @Override
            public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                                            long timestamp, float[] matrix) {
            }
        })) {
            source.onStart();
        }
        return 0;
    }

    /** No network to probe: the quality is unknown and the probe result unavailable. */
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        final IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();
        result.state = Constants.LASTMILE_PROBE_RESULT_UNAVAILABLE;
        event(h -> h.onLastmileQuality(Constants.QUALITY_UNKNOWN));
        event(h -> h.onLastmileProbeResult(result));
        RtcHub.drain();
        return 0;
    }

    public int stopLastmileProbeTest() {
        return 0;
    }
}
