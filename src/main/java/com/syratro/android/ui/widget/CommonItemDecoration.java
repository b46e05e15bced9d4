/*
 * Gives each item offsets in getItemOffsets and, when a visible colour is set, paints them in
 * onDraw. Under a GridLayoutManager the horizontal space is split so that every column loses the
 * same width, and only the first and last columns get mLeft and mRight. With any other manager, or
 * for an item without an adapter position, each item gets mLeft on its left and mRight plus
 * mHorizontal on its right. Every item gets mVertical below it.
 */
package com.syratro.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between RecyclerView items (px): vertical space below each row, horizontal space between
 * columns, and extra space at the left and right edges; the 3-argument form fills the gaps with a colour.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVertical;
    private final int mHorizontal;
    private final int mLeft;
    private final int mRight;
    private final Paint mPaint = new Paint();

    public CommonItemDecoration(int vertical) {
        this(vertical, 0, 0, 0);
    }

    public CommonItemDecoration(int vertical, int horizontal, int color) {
        this(vertical, horizontal, 0, 0);
        mPaint.setColor(color);
    }

    public CommonItemDecoration(int vertical, int horizontal, int left, int right) {
        mVertical = vertical;
        mHorizontal = horizontal;
        mLeft = left;
        mRight = right;
        // Colour 0 is fully transparent, so onDraw draws nothing unless the 3-argument constructor
        // sets a colour afterwards.
        mPaint.setColor(0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager && position != RecyclerView.NO_POSITION) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spans = grid.getSpanCount();
            int column = grid.getSpanSizeLookup().getSpanIndex(position, spans);
            // With 3 spans and 30px, the columns get left/right offsets of 0/20, 10/10 and 20/0.
            // Each column gives up 20px, and each gap between columns adds up to 30px.
            int left = column * mHorizontal / spans;
            int right = mHorizontal - (column + 1) * mHorizontal / spans;
            outRect.set(left + (column == 0 ? mLeft : 0), 0, right + (column == spans - 1 ? mRight : 0), mVertical);
        } else {
            outRect.set(mLeft, 0, mRight + mHorizontal, mVertical);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // An alpha of 0 covers the default colour, so uncoloured decorations skip drawing
        // entirely.
        if (mPaint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Paints an mVertical-high band under each child and an mHorizontal-wide band to its
            // right, both measured from the child's own bounds.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mVertical, mPaint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mHorizontal, child.getBottom(), mPaint);
        }
    }
}
