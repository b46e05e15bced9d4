// Stand-in for Agora's capture module (io.agora.capture, from the Agora beauty sample): holder of the capture state listener.
package io.agora.capture.video.camera;

public abstract class VideoCapture {
    public interface VideoCaptureStateListener {
        void onFirstCapturedFrame(int width, int height);

        void onCameraCaptureError(int error, String message);
    }
}
