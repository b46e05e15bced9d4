// Stand-in for SmartSwipe (com.billy.android.swipe): edge swipe drawn as a bezier bulge growing from the edge.
package com.billy.android.swipe.consumer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

public class BezierBackConsumer extends SwipeConsumer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BezierBackConsumer() {
        paint.setColor(0xB3000000);
    }

    @Override
    protected void onDraw(Canvas canvas, SmartSwipeWrapper wrapper, int direction, float distance, float y) {
        float size = wrapper.getResources().getDisplayMetrics().density * 100;
        float bulge = Math.min(distance, size) / 2;
        float edge = direction == DIRECTION_LEFT ? 0 : wrapper.getWidth();
        float tip = direction == DIRECTION_LEFT ? bulge : wrapper.getWidth() - bulge;
        path.reset();
        path.moveTo(edge, y - size);
        path.cubicTo(edge, y - size / 2, tip, y - size / 3, tip, y);
        path.cubicTo(tip, y + size / 3, edge, y + size / 2, edge, y + size);
        path.close();
        // Only the filled bulge is drawn here, while the library's BezierBackConsumer also draws a
        // back arrow inside it.
        canvas.drawPath(path, paint);
    }
}
