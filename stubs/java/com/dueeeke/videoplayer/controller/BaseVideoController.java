// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): the controller overlay; passes player states to its components.
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relays play and player states, progress ticks and show or hide to its components; mIsLocked is
 * never set true in this class and onLockStateChanged is never called, as there is no setLocked
 * like the library's, and components get a null animation where the library passes its show and
 * hide animations.
 */
public abstract class BaseVideoController extends FrameLayout implements IVideoController {
    protected ControlWrapper mControlWrapper;
    protected Activity mActivity;
    protected boolean mShowing;
    protected boolean mIsLocked;
    protected boolean mEnableOrientation;
    protected int mDefaultTimeout = 4000;
    protected int mCurPlayState = VideoView.STATE_IDLE;
    /** Components, each with whether it is private (its view lives elsewhere, not in this controller). */
    protected final LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();

    private final Runnable mFadeOut = this::hide;
    private boolean mProgressRunning;
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mControlWrapper != null && mControlWrapper.isPlaying()) postDelayed(this, 1000 - pos % 1000);
            else mProgressRunning = false;
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** A layout inflated into the controller, or 0 for none. */
    protected abstract int getLayoutId();

    protected void initView() {
        if (getLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mActivity = PlayerUtils.scanForActivity(getContext());
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mControlWrapper = new ControlWrapper(mediaPlayer, this);
        for (IControlComponent c : mControlComponents.keySet()) c.attach(mControlWrapper);
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent c : components) addControlComponent(c, false);
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mControlWrapper != null) component.attach(mControlWrapper);
        View view = component.getView();
        if (view != null && !isPrivate && view.getParent() == null) addView(view, 0);
    }

    public void removeAllPrivateComponents() {
        for (Map.Entry<IControlComponent, Boolean> e : new ArrayList<>(mControlComponents.entrySet())) {
            if (e.getValue()) mControlComponents.remove(e.getKey());
        }
    }

    /** Whether rotating the device may switch full screen; kept as a setting only. */
    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    /** Asked before playback starts; true stops it at STATE_START_ABORT. */
    public boolean showNetWarning() {
        // Fixed false here, so playback never stops for a warning; the library returns true on a
        // mobile network unless playing on mobile data has been allowed.
        return false;
    }

    /** Back key while the player is shown; true when consumed. */
    public boolean onBackPressed() {
        return false;
    }

    public void setPlayState(int playState) {
        mCurPlayState = playState;
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onPlayStateChanged(playState);
        onPlayStateChanged(playState);
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onPlayerStateChanged(playerState);
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYING) {
            startProgress();
        } else {
            stopProgress();
        }
        if (playState == VideoView.STATE_IDLE) {
            mIsLocked = false;
            mShowing = false;
            stopFadeOut();
        }
    }

    protected void onPlayerStateChanged(int playerState) {}

    protected void onVisibilityChanged(boolean isVisible, Animation anim) {}

    protected void setProgress(int duration, int position) {}

    private int setProgress() {
        if (mControlWrapper == null) return 0;
        int position = (int) mControlWrapper.getCurrentPosition();
        int duration = (int) mControlWrapper.getDuration();
        for (IControlComponent c : mControlComponents.keySet()) c.setProgress(duration, position);
        setProgress(duration, position);
        return position;
    }

    private void visibilityChanged(boolean isVisible) {
        if (!mIsLocked) {
            for (IControlComponent c : mControlComponents.keySet()) c.onVisibilityChanged(isVisible, null);
        }
        onVisibilityChanged(isVisible, null);
    }

    @Override
    public void show() {
        if (!mShowing) {
            mShowing = true;
            visibilityChanged(true);
        }
        startFadeOut();
    }

    @Override
    public void hide() {
        stopFadeOut();
        if (mShowing) {
            mShowing = false;
            visibilityChanged(false);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void startFadeOut() {
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, mDefaultTimeout);
    }

    @Override
    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    @Override
    public boolean isLocked() {
        return mIsLocked;
    }

    @Override
    public void startProgress() {
        if (mProgressRunning) return;
        mProgressRunning = true;
        post(mShowProgress);
    }

    @Override
    public void stopProgress() {
        mProgressRunning = false;
        removeCallbacks(mShowProgress);
    }
}
