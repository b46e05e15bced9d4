/*
 * Draws a round button entirely in onDraw: a white disc, then a coloured disc inset by 3dp so a
 * white ring remains, then a white plus whose arms reach r/2.5 from the centre. onMeasure asks for
 * 56dp square. The drawing uses the smaller half-side as its radius, so it fits whatever size the
 * parent grants.
 */
package com.syratro.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round "add" button with a white border and a plus sign (56dp unless sized otherwise). */
public class AddBorderFab extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public AddBorderFab(Context context) {
        this(context, null);
    }

    public AddBorderFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setClickable(true);
        setElevation(6 * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 56dp when the spec is UNSPECIFIED, caps it at an AT_MOST limit and
        // yields to an EXACTLY size; at density 2.0 the request is 112px.
        int size = (int) (56 * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half keeps the circle inside a non-square view; a 120×80 view gives r = 40.
        float r = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.parseColor("#FF5C8D"));
        canvas.drawCircle(cx, cy, r - 3 * mDensity, mPaint);
        mPaint.setColor(Color.WHITE);
        // drawLine strokes with this width whatever the paint style, so the plus is 3dp thick even
        // though the style is still FILL.
        mPaint.setStrokeWidth(3 * mDensity);
        float arm = r / 2.5f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);
    }
}
