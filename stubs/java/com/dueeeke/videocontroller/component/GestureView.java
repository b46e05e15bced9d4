// Stand-in for DKPlayer 3.2 (com.dueeeke.videocontroller): the centred "position / duration" box shown while sliding to seek.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IGestureComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

/**
 * Shows only the seek time text, without the library's forward or rewind icon and progress bar,
 * and has no brightness or volume callbacks, which the library's gesture view also handles.
 */
public class GestureView extends FrameLayout implements IGestureComponent {
    private final TextView mText;

    public GestureView(Context context) {
        super(context);
        setVisibility(GONE);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundColor(0x99000000);
        int pad = PlayerUtils.dp2px(context, 12);
        mText.setPadding(pad, pad, pad, pad);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override public void onStartSlide() { setVisibility(VISIBLE); }

    @Override public void onStopSlide() { setVisibility(GONE); }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        mText.setText(PlayerUtils.stringForTime(slidePosition) + " / " + PlayerUtils.stringForTime(duration));
    }

    @Override public void attach(ControlWrapper controlWrapper) {}

    @Override public View getView() { return this; }

    @Override public void onVisibilityChanged(boolean isVisible, Animation anim) {}

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState != VideoView.STATE_PLAYING && playState != VideoView.STATE_PAUSED
                && playState != VideoView.STATE_BUFFERING && playState != VideoView.STATE_BUFFERED) {
            setVisibility(GONE);
        }
    }

    @Override public void onPlayerStateChanged(int playerState) {}

    @Override public void setProgress(int duration, int position) {}

    @Override public void onLockStateChanged(boolean isLocked) {}
}
