// Stand-in for DKPlayer 3.2 (com.dueeeke.videocontroller): the top bar (back and title) shown in full screen.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

/**
 * Builds the top bar in code without setTitle, so its title text is never set here, unlike the
 * library's bar, which also shows the clock and the battery level.
 */
public class TitleView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final TextView mTitle;

    public TitleView(Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        int pad = PlayerUtils.dp2px(context, 12);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(context);
        back.setText("\u2039");
        back.setTextColor(Color.WHITE);
        back.setTextSize(24);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> {
            if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                android.app.Activity a = PlayerUtils.scanForActivity(getContext());
                if (a != null) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
            }
        });
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mTitle.setSingleLine(true);
        bar.addView(back);
        bar.addView(mTitle);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override public void attach(ControlWrapper controlWrapper) { mControlWrapper = controlWrapper; }

    @Override public View getView() { return this; }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        boolean show = playerState == VideoView.PLAYER_FULL_SCREEN && mControlWrapper != null && mControlWrapper.isShowing();
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override public void setProgress(int duration, int position) {}

    @Override
    public void onLockStateChanged(boolean isLocked) {
        if (isLocked) setVisibility(GONE);
    }
}
