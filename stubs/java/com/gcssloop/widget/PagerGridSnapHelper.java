// Stand-in for PagerGridSnapHelper (com.gcssloop.widget): makes a PagerGridLayoutManager list settle on whole pages, a fling turning one page.
package com.gcssloop.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A fling smooth-scrolls to the next page start, or back to the current page start, and when
 * scrolling stops the list settles on the nearest page start.
 */
public class PagerGridSnapHelper {
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int velocity = lm != null && lm.canScrollHorizontally() ? velocityX : velocityY;
                return snap(recyclerView, Integer.signum(velocity));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) snap(rv, 0);
            }
        });
    }

    /** Scrolls to the next (direction 1), current (-1) or nearest (0) page start. */
    private boolean snap(RecyclerView rv, int direction) {
        if (!(rv.getLayoutManager() instanceof PagerGridLayoutManager)) return false;
        PagerGridLayoutManager lm = (PagerGridLayoutManager) rv.getLayoutManager();
        int size = lm.pageSize();
        if (size <= 0) return false;
        int offset = lm.offset();
        int page = direction > 0 ? offset / size + 1 : direction < 0 ? offset / size : Math.round((float) offset / size);
        page = Math.max(0, Math.min(page, lm.pages() - 1));
        int distance = page * size - offset;
        if (distance == 0) return direction != 0;
        if (lm.canScrollHorizontally()) rv.smoothScrollBy(distance, 0);
        else rv.smoothScrollBy(0, distance);
        return true;
    }
}
