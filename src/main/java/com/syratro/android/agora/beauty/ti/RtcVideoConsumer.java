/*
 * Bridges the capture framework's video module to the Agora RtcEngine as a custom video source
 * that hands over textures. The engine drives the lifecycle: onInitialize stores the frame
 * consumer, onStart connects this object to the channel fixed at construction, onStop disconnects
 * it, and onDispose drops the consumer. While connected, the module delivers each frame to
 * onConsumeFrame. onConsumeFrame passes the texture on to the stored consumer, or drops the frame
 * if there is none.
 */
package com.syratro.android.agora.beauty.ti;

import android.opengl.GLES20;

import io.agora.capture.framework.modules.channels.ChannelManager;
import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.framework.modules.channels.VideoModule;
import io.agora.capture.framework.modules.consumers.IVideoConsumer;
import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * The RtcEngine's video source: takes the (beautified) camera frames off the capture module's
 * camera channel and hands them to the engine as textures.
 */
public class RtcVideoConsumer implements IVideoConsumer, IVideoSource {

    /**
     * Null before onInitialize and after onDispose. It is volatile so that a write from the
     * lifecycle callbacks is seen by the code that delivers frames.
     */
    private volatile IVideoFrameConsumer mRtcConsumer;
    private final int mChannelId;

    public RtcVideoConsumer() {
        this(ChannelManager.ChannelID.CAMERA);
    }

    public RtcVideoConsumer(int channelId) {
        mChannelId = channelId;
    }

    @Override
    public void onConsumeFrame(VideoCaptureFrame frame, VideoChannel.ChannelContext context) {
        // Read once into a local, so a concurrent onDispose cannot null the field between the
        // check and the call.
        IVideoFrameConsumer consumer = mRtcConsumer;
        if (consumer == null) {
            return;
        }
        // Only GL_TEXTURE_2D is reported as TEXTURE_2D; any other texture format is reported to
        // the engine as OES.
        int format = frame.format.getTexFormat() == GLES20.GL_TEXTURE_2D
                ? MediaIO.PixelFormat.TEXTURE_2D.intValue()
                : MediaIO.PixelFormat.TEXTURE_OES.intValue();
        consumer.consumeTextureFrame(frame.textureId, format, frame.format.getWidth(),
                frame.format.getHeight(), frame.rotation, frame.timeStamp, frame.textureTransform);
    }

    @Override
    public void connectChannel(int channelId) {
        // Registers with the shared VideoModule as an off-screen consumer of channelId, after
        // which frames start arriving in onConsumeFrame.
        VideoModule.instance().connectConsumer(this, channelId, IVideoConsumer.TYPE_OFF_SCREEN);
    }

    @Override
    public void disconnectChannel(int channelId) {
        VideoModule.instance().disconnectConsumer(this, channelId);
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        mRtcConsumer = consumer;
        // Returning true accepts the consumer; nothing here can refuse it.
        return true;
    }

    @Override
    public boolean onStart() {
        // Start and stop both use the id given at construction, so the channel the source connects
        // to is the one it disconnects from.
        connectChannel(mChannelId);
        return true;
    }

    @Override
    public void onStop() {
        disconnectChannel(mChannelId);
    }

    @Override
    public void onDispose() {
        mRtcConsumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public int getCaptureType() {
        return MediaIO.CaptureType.CAMERA.intValue();
    }

    @Override
    public int getContentHint() {
        return MediaIO.ContentHint.NONE.intValue();
    }
}
