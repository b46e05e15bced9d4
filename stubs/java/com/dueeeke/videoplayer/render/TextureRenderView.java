// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): a TextureView render target that sizes itself by the scale type.
package com.dueeeke.videoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dueeeke.videoplayer.player.AbstractPlayer;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * A TextureView that gives the attached player a Surface over the first surface texture it
 * receives and reuses that texture afterwards. On measure, it fits the video's aspect ratio or a
 * fixed 16:9 or 4:3 into the space by the scale type, swapping width and height for 90 or 270
 * degrees of rotation.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    private AbstractPlayer mPlayer;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private int mVideoWidth, mVideoHeight, mScaleType, mRotation;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override public void attachToPlayer(AbstractPlayer player) { mPlayer = player; }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        mRotation = degree;
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    @Override public View getView() { return this; }

    @Override
    public void release() {
        if (mSurface != null) mSurface.release();
        if (mSurfaceTexture != null) mSurfaceTexture.release();
        mSurface = null;
        mSurfaceTexture = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        if (mRotation == 90 || mRotation == 270) { int t = w; w = h; h = t; }
        int vw = mVideoWidth, vh = mVideoHeight;
        if (vw == 0 || vh == 0 || mScaleType == VideoView.SCREEN_SCALE_MATCH_PARENT) {
            setMeasuredDimension(w, h);
            return;
        }
        if (mScaleType == VideoView.SCREEN_SCALE_16_9) { vw = 16; vh = 9; }
        else if (mScaleType == VideoView.SCREEN_SCALE_4_3) { vw = 4; vh = 3; }
        if (mScaleType != VideoView.SCREEN_SCALE_ORIGINAL) {
            float s = mScaleType == VideoView.SCREEN_SCALE_CENTER_CROP
                    ? Math.max(w / (float) vw, h / (float) vh) : Math.min(w / (float) vw, h / (float) vh);
            vw = Math.round(vw * s);
            vh = Math.round(vh * s);
        }
        setMeasuredDimension(vw, vh);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurfaceTexture != null) {
            setSurfaceTexture(mSurfaceTexture);
        } else {
            mSurfaceTexture = surfaceTexture;
            mSurface = new Surface(surfaceTexture);
            if (mPlayer != null) mPlayer.setSurface(mSurface);
        }
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return false; }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
