// Stand-in for Agora's capture module (io.agora.capture): camera capture into the camera video channel; this device has
// no camera, so capture starts and stops but yields no frames.
package io.agora.capture.video.camera;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.capture.framework.modules.processors.IPreprocessor;

public class CameraVideoManager {
    private final IPreprocessor preprocessor;
    private VideoCapture.VideoCaptureStateListener listener;
    private SurfaceView preview;
    private int facing;
    private int mirror;
    private int width = 1280;
    private int height = 720;
    private int frameRate = 24;
    private boolean capturing;
    private boolean preprocessorReady;

    public CameraVideoManager(Context context, IPreprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    /**
     * The listener is stored but never called, so onFirstCapturedFrame and error reports never
     * arrive.
     */
    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        this.listener = listener;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setLocalPreviewMirror(int mode) {
        this.mirror = mode;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The view is only stored; nothing is drawn to it.
     */
    public void setLocalPreview(SurfaceView view) {
        this.preview = view;
    }

    public void startCapture() {
        if (!preprocessorReady && preprocessor != null) {
            preprocessor.initPreprocessor();
            preprocessorReady = true;
        }
        capturing = true;
    }

    public void stopCapture() {
        capturing = false;
    }

    public void switchCamera() {
        facing = facing == 0 ? 1 : 0;
    }
}
