// Stand-in for Agora's capture module (io.agora.capture): one captured frame passed to preprocessors and consumers.
package io.agora.capture.video.camera;

public class VideoCaptureFrame {
    public VideoCaptureFormat format;
    public int textureId;
    public float[] textureTransform;
    public int rotation;
    public long timeStamp;
    public boolean mirrored;

    public VideoCaptureFrame(VideoCaptureFormat format, int textureId, float[] textureTransform, int rotation,
                             long timeStamp, boolean mirrored) {
        this.format = format;
        this.textureId = textureId;
        this.textureTransform = textureTransform;
        this.rotation = rotation;
        this.timeStamp = timeStamp;
        this.mirrored = mirrored;
    }
}
