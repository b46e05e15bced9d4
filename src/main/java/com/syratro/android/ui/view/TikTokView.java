/*
 * Works as a control component of the video player. attach stores the ControlWrapper,
 * onPlayStateChanged reacts to playback, and the other callbacks are empty. A click anywhere on
 * the layer calls togglePlay once a wrapper is attached. Idle shows the thumbnail and hides the
 * centred play icon, playing hides both, and paused hides the thumbnail but shows the icon; other
 * states change nothing.
 */
package com.syratro.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.syratro.android.R;

/**
 * The control layer over one feed video: a tap toggles play/pause, a play icon shows while paused,
 * and the item's thumbnail (the sibling img_video_cover) stays up until the video plays.
 */
public class TikTokView extends FrameLayout implements IControlComponent {
    private final ImageView mPlayIcon;
    private ControlWrapper mControlWrapper;

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayIcon = new ImageView(context);
        mPlayIcon.setImageResource(android.R.drawable.ic_media_play);
        mPlayIcon.setVisibility(GONE);
        // The play icon is a centred 64dp square, which is 192px at density 3.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(mPlayIcon, new LayoutParams(size, size, Gravity.CENTER));
        setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.togglePlay();
        });
    }

    private void setThumbVisible(boolean visible) {
        // The thumbnail is looked up in the current parent on each call rather than cached, so it
        // follows this view into whichever item holds it. Without a ViewGroup parent or without
        // such a child, nothing happens.
        if (getParent() instanceof ViewGroup) {
            View thumb = ((ViewGroup) getParent()).findViewById(R.id.img_video_cover);
            if (thumb != null) thumb.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                setThumbVisible(true);
                mPlayIcon.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                setThumbVisible(false);
                mPlayIcon.setVisibility(GONE);
                break;
            case VideoView.STATE_PAUSED:
                setThumbVisible(false);
                mPlayIcon.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
