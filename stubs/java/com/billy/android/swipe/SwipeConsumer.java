// Stand-in for SmartSwipe (com.billy.android.swipe): a swipe handler with enabled edges and listeners.
package com.billy.android.swipe;

import android.graphics.Canvas;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public class SwipeConsumer {
    public static final int DIRECTION_NONE = 0;
    /**
     * Only the left and right edges exist in this stub; SmartSwipe also has top and bottom
     * directions.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_HORIZONTAL = DIRECTION_LEFT | DIRECTION_RIGHT;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private int enabledDirections;

    public SwipeConsumer enableHorizontal() {
        enabledDirections |= DIRECTION_HORIZONTAL;
        return this;
    }

    public SwipeConsumer disableRight() {
        enabledDirections &= ~DIRECTION_RIGHT;
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        return this;
    }

    public boolean isDirectionEnable(int direction) {
        return (enabledDirections & direction) != 0;
    }

    void notifyOpened(SmartSwipeWrapper wrapper, int direction) {
        for (SwipeListener listener : new ArrayList<>(listeners)) listener.onSwipeOpened(wrapper, this, direction);
    }

    /** Draws the drag feedback; distance is how far the finger has moved from the edge. */
    protected void onDraw(Canvas canvas, SmartSwipeWrapper wrapper, int direction, float distance, float y) {
    }
}
