// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): a controller with tap, double-tap and horizontal seek gestures.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Handles taps, double taps and horizontal seek slides only; a first scroll that is mostly
 * vertical is ignored here, where the library changes brightness on the left half and volume on
 * the right.
 */
public abstract class GestureVideoController extends BaseVideoController
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnTouchListener {
    protected GestureDetector mGestureDetector;
    protected boolean mIsGestureEnabled = true;
    protected boolean mIsDoubleTapTogglePlayEnabled = true;
    private boolean mFirstScroll;
    private boolean mChangePosition;
    private int mSeekPosition = -1;

    public GestureVideoController(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        mGestureDetector = new GestureDetector(getContext(), this);
        mGestureDetector.setOnDoubleTapListener(this);
        setOnTouchListener(this);
    }

    protected boolean isInPlaybackState() {
        return mControlWrapper != null && mCurPlayState != VideoView.STATE_ERROR && mCurPlayState != VideoView.STATE_IDLE
                && mCurPlayState != VideoView.STATE_PREPARING && mCurPlayState != VideoView.STATE_PREPARED
                && mCurPlayState != VideoView.STATE_START_ABORT && mCurPlayState != VideoView.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) stopSlide();
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mFirstScroll = true;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (isInPlaybackState()) mControlWrapper.toggleShowState();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mIsDoubleTapTogglePlayEnabled && !isLocked() && isInPlaybackState()) mControlWrapper.togglePlay();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || !mIsGestureEnabled || isLocked() || !isInPlaybackState()) return false;
        if (mFirstScroll) {
            mFirstScroll = false;
            mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
            if (mChangePosition) {
                for (IControlComponent c : mControlComponents.keySet()) {
                    if (c instanceof IGestureComponent) ((IGestureComponent) c).onStartSlide();
                }
            }
        }
        if (!mChangePosition) return false;
        int duration = (int) mControlWrapper.getDuration();
        int current = (int) mControlWrapper.getCurrentPosition();
        int width = Math.max(getMeasuredWidth(), 1);
        int position = (int) ((e2.getX() - e1.getX()) / width * 120000 + current);
        position = Math.max(0, Math.min(position, duration));
        for (IControlComponent c : mControlComponents.keySet()) {
            if (c instanceof IGestureComponent) ((IGestureComponent) c).onPositionChange(position, current, duration);
        }
        mSeekPosition = position;
        return true;
    }

    private void stopSlide() {
        if (mSeekPosition >= 0) {
            mControlWrapper.seekTo(mSeekPosition);
            mSeekPosition = -1;
        }
        if (mChangePosition) {
            mChangePosition = false;
            for (IControlComponent c : mControlComponents.keySet()) {
                if (c instanceof IGestureComponent) ((IGestureComponent) c).onStopSlide();
            }
        }
    }

    @Override public void onShowPress(MotionEvent e) {}

    @Override public boolean onSingleTapUp(MotionEvent e) { return false; }

    @Override public void onLongPress(MotionEvent e) {}

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

    @Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }
}
