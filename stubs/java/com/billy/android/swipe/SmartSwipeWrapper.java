// Stand-in for SmartSwipe (com.billy.android.swipe): wraps a view and turns drags that start at an enabled edge into swipes for its consumers.
package com.billy.android.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private final int touchSlop;
    private final float edgeSize;
    private final float openDistance;
    private SwipeConsumer active;
    private int direction;
    private boolean dragging;
    private float downX, downY, distance, lastY;

    public SmartSwipeWrapper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        edgeSize = 20 * density;
        openDistance = 100 * density;
        setWillNotDraw(false);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Only the left and right edges start a swipe in this stub, while SmartSwipe also
                // handles the top and bottom directions.
                direction = downX < edgeSize ? SwipeConsumer.DIRECTION_LEFT
                        : downX > getWidth() - edgeSize ? SwipeConsumer.DIRECTION_RIGHT : SwipeConsumer.DIRECTION_NONE;
                active = null;
                for (SwipeConsumer c : consumers) {
                    if (direction != SwipeConsumer.DIRECTION_NONE && c.isDirectionEnable(direction)) active = c;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (active == null) return false;
                float dx = ev.getX() - downX;
                boolean outward = direction == SwipeConsumer.DIRECTION_LEFT ? dx > touchSlop : dx < -touchSlop;
                if (outward && Math.abs(dx) > Math.abs(ev.getY() - downY)) dragging = true;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (active == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) onInterceptTouchEvent(ev);
                distance = Math.abs(ev.getX() - downX);
                lastY = ev.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= openDistance;
                SwipeConsumer consumer = active;
                int dir = direction;
                dragging = false;
                active = null;
                distance = 0;
                invalidate();
                if (open) consumer.notifyOpened(this, dir);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && active != null) active.onDraw(canvas, this, direction, distance, lastY);
    }
}
