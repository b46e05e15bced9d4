// Stand-in for RangeSeekBar v3 (com.jaygoo.widget): a track with one (single mode) or two thumbs, optional steps with step drawables and tick texts.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;

/** Reads app:rsb_mode (1 single, 2 range), rsb_min, rsb_max, rsb_steps and rsb_step_auto_bonding when the layout sets them. */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar = new SeekBar(this, 0f);
    private final SeekBar rightSeekBar = new SeekBar(this, 1f);
    private final float density;
    private int mode = SEEKBAR_MODE_RANGE;
    private float minProgress = 0f;
    private float maxProgress = 100f;
    private int steps;
    private boolean stepsAutoBonding = true;
    private CharSequence[] tickMarkTextArray;
    private List<Integer> stepsDrawableIds;
    private SeekBar dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Attributes are matched by name and parsed from their raw text, so a value given as a
        // resource reference fails to parse and the default stays. The real view reads them
        // through styled attributes, which resolve such references.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String value = attrs.getAttributeValue(i);
            try {
                switch (attrs.getAttributeName(i)) {
                    case "rsb_mode":
                        mode = (int) Float.parseFloat(value);
                        break;
                    case "rsb_min":
                        minProgress = Float.parseFloat(value);
                        break;
                    case "rsb_max":
                        maxProgress = Float.parseFloat(value);
                        break;
                    case "rsb_steps":
                        steps = (int) Float.parseFloat(value);
                        break;
                    case "rsb_step_auto_bonding":
                        stepsAutoBonding = Boolean.parseBoolean(value);
                        break;
                    default:
                }
            } catch (RuntimeException e) {
                // unreadable value: keep the default
            }
        }
    }

    /** The value at a track position; with bonded steps, exactly a step's value. */
    float progressOf(float percent) {
        if (steps > 0 && stepsAutoBonding) {
            return minProgress + Math.round(percent * steps) * (maxProgress - minProgress) / steps;
        }
        return minProgress + percent * (maxProgress - minProgress);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setRange(float min, float max) {
        minProgress = min;
        maxProgress = max;
        invalidate();
    }

    public void setSteps(int steps) {
        this.steps = steps;
        invalidate();
    }

    public void setStepsDrawable(List<Integer> stepsDrawableIds) {
        this.stepsDrawableIds = stepsDrawableIds;
        invalidate();
    }

    public void setTickMarkTextArray(CharSequence[] tickMarkTextArray) {
        this.tickMarkTextArray = tickMarkTextArray;
        requestLayout();
        invalidate();
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - thumbRadius() - trackLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(12 * density);
        float h = 2 * thumbRadius() + (tickMarkTextArray != null ? paint.getFontSpacing() + 4 * density : 0);
        int height = (int) h + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbRadius();
        float left = trackLeft(), width = trackWidth();
        paint.setStrokeWidth(2 * density);
        // Track and progress colours are fixed in this stub, while the real view takes them from
        // its colour attributes.
        paint.setColor(0xFFD7D7D7);
        canvas.drawLine(left, y, left + width, y, paint);
        float from = mode == SEEKBAR_MODE_SINGLE ? 0f : leftSeekBar.percent;
        float to = mode == SEEKBAR_MODE_SINGLE ? leftSeekBar.percent : rightSeekBar.percent;
        paint.setColor(0xFFFF4E82);
        canvas.drawLine(left + from * width, y, left + to * width, y, paint);
        if (steps > 0 && stepsDrawableIds != null) {
            int half = (int) (thumbRadius() / 2);
            for (int i = 0; i <= steps && i < stepsDrawableIds.size(); i++) {
                Drawable d = ContextCompat.getDrawable(getContext(), stepsDrawableIds.get(i));
                if (d == null) continue;
                int x = (int) (left + width * i / steps);
                d.setBounds(x - half, (int) y - half, x + half, (int) y + half);
                d.draw(canvas);
            }
        }
        if (tickMarkTextArray != null && tickMarkTextArray.length > 0) {
            paint.setColor(0xFF999999);
            paint.setTextAlign(Paint.Align.CENTER);
            float ty = y + thumbRadius() + 4 * density - paint.ascent();
            int n = tickMarkTextArray.length;
            for (int i = 0; i < n; i++) {
                float x = n == 1 ? left : left + width * i / (n - 1);
                canvas.drawText(tickMarkTextArray[i].toString(), x, ty, paint);
            }
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(left + leftSeekBar.percent * width, y, thumbRadius(), paint);
        if (mode != SEEKBAR_MODE_SINGLE) canvas.drawCircle(left + rightSeekBar.percent * width, y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = trackWidth();
        if (!isEnabled() || width <= 0) return false;
        float percent = Math.max(0f, Math.min(1f, (event.getX() - trackLeft()) / width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = mode == SEEKBAR_MODE_SINGLE
                        || Math.abs(percent - leftSeekBar.percent) <= Math.abs(percent - rightSeekBar.percent)
                        ? leftSeekBar : rightSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                move(percent);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move(percent);
                if (steps > 0 && stepsAutoBonding && dragging != null) {
                    move(Math.round(dragging.percent * steps) / (float) steps);
                }
                dragging = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moving a thumb only repaints, because this stub has no range-change listener. The real view
     * reports drags to an OnRangeChangedListener.
     */
    private void move(float percent) {
        if (dragging == null) return;
        if (mode != SEEKBAR_MODE_SINGLE) {
            percent = dragging == leftSeekBar ? Math.min(percent, rightSeekBar.percent) : Math.max(percent, leftSeekBar.percent);
        }
        dragging.percent = percent;
        invalidate();
    }
}
