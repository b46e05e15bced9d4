/*
 * Shows a FrameLayout as its own overlay window through WindowManager, placed at the given x and y
 * from the top-left corner. addToWindow and removeFromWindow check mAdded, so repeated calls are
 * ignored, and dragging moves the window only while it is added. onInterceptTouchEvent lets taps
 * reach the children until a move passes the touch slop, then takes the gesture. onTouchEvent then
 * moves the window by the raw screen offset from the down point.
 */
package com.syratro.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** The floating call window: a draggable overlay that holds the call's small view. */
public class FloatView extends FrameLayout {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final int mTouchSlop;
    /**
     * These are raw screen coordinates of the last ACTION_DOWN, because the window itself moves
     * and view-local coordinates would shift during the drag.
     */
    private float mDownX, mDownY;
    /**
     * The window position at ACTION_DOWN is the base that the drag offset is added to.
     */
    private int mStartX, mStartY;
    private boolean mDragging;
    private boolean mAdded;

    public FloatView(Context context, int x, int y) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mParams = new WindowManager.LayoutParams();
        // From Android O an overlay needs TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // A non-focusable window leaves key input with the window beneath it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // START|TOP makes x and y offsets from the top-left corner, which the drag arithmetic
        // relies on.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = x;
        mParams.y = y;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        shape.setStroke(2, Color.parseColor("#f0ce9e"));
        setBackground(shape);
    }

    /** Drops the default rounded border. */
    public void clearShapeStyle() {
        setBackground(null);
    }

    public void setElevationShadow(int color, float elevation) {
        setElevation(elevation);
        // Shadow colours exist only from API 28; earlier versions keep the elevation with the
        // default shadow colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOutlineAmbientShadowColor(color);
            setOutlineSpotShadowColor(color);
        }
    }

    public void addToWindow() {
        if (!mAdded) {
            mWindowManager.addView(this, mParams);
            mAdded = true;
        }
    }

    public void removeFromWindow() {
        if (mAdded) {
            mWindowManager.removeView(this);
            mAdded = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop, mDragging stays true until the next
                // ACTION_DOWN, so the rest of the gesture goes to onTouchEvent.
                if (Math.abs(ev.getRawX() - mDownX) > mTouchSlop || Math.abs(ev.getRawY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mStartX = mParams.x;
            mStartY = mParams.y;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mAdded) {
            // A down at raw x 500 with the window at x 100, followed by a move to raw x 560, puts
            // the window at x 160.
            mParams.x = mStartX + (int) (ev.getRawX() - mDownX);
            mParams.y = mStartY + (int) (ev.getRawY() - mDownY);
            mWindowManager.updateViewLayout(this, mParams);
        }
        // Returning true keeps the later events of the gesture coming here, even when the down
        // landed on no clickable child.
        return true;
    }
}
