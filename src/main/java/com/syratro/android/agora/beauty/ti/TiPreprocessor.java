/*
 * Beauty-filter stage in the capture pipeline. Each frame's camera texture goes to the TiSDK
 * renderer, and the frame comes back carrying the rendered texture instead. A flag set through
 * enablePreProcess lets frames pass through untouched. Releasing the stage destroys the shared SDK
 * instance.
 */
package com.syratro.android.agora.beauty.ti;

import android.content.Context;
import android.opengl.GLES20;

import cn.tillusory.sdk.TiSDKManager;
import cn.tillusory.sdk.bean.TiRotation;

import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.framework.modules.processors.IPreprocessor;
import io.agora.capture.video.camera.VideoCaptureFrame;

public class TiPreprocessor implements IPreprocessor {

    private static final String TAG = TiPreprocessor.class.getSimpleName();

    private Context mContext;
    private boolean mEnabled;
    /**
     * Static, so every instance shares one value. It is read on each frame and passed to the SDK
     * as its front-camera argument.
     */
    public static boolean isFrontCamera = true;

    public TiPreprocessor(Context context) {
        mContext = context;
        mEnabled = true;
    }

    @Override
    public void initPreprocessor() {
    }

    @Override
    public VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame videoFrame, VideoChannel.ChannelContext context) {
        if (!mEnabled) {
            return videoFrame;
        }

        // The SDK returns a new texture id. Overwriting textureId makes later stages read the
        // rendered output rather than the original camera texture, at the frame's own width,
        // height and rotation.
        videoFrame.textureId = TiSDKManager.getInstance().renderOESTexture(videoFrame.textureId,
                videoFrame.format.getWidth(), videoFrame.format.getHeight(),
                TiRotation.fromValue(videoFrame.rotation), isFrontCamera);
        videoFrame.format.setTexFormat(GLES20.GL_TEXTURE_2D); // ExternalOES -> Texture2D
        return videoFrame;
    }

    @Override
    public void enablePreProcess(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void releasePreprocessor(VideoChannel.ChannelContext context) {
        // Destroys the process-wide TiSDKManager singleton, not state owned by this object, so any
        // other user of that instance is affected too.
        TiSDKManager.getInstance().destroy();
    }

}
