// Stand-in for PagerGridLayoutManager (com.gcssloop.widget): lays items out in pages of rows x columns, pages side by side, and reports page count and selection.
package com.gcssloop.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one scroll offset along the page axis and lays out only the pages overlapping the view,
 * each page holding rows x columns items in equal cells. A scroll clamps the offset to the last
 * page start, fills the view again and recycles leftover scrap. After each layout or scroll,
 * updatePages tells the PageListener of a new page count or of the page nearest the offset: with
 * 1000-wide pages, offset 700 selects page 1.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private final boolean horizontal;
    private int offset;
    private int pageCount = -1;
    private int pageIndex = -1;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.horizontal = orientation == HORIZONTAL;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
        if (listener != null && pageCount >= 0) {
            listener.onPageSizeChanged(pageCount);
            listener.onPageSelect(pageIndex);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal;
    }

    int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Length of one page along the scroll direction. */
    int pageSize() {
        return horizontal ? pageWidth() : pageHeight();
    }

    int offset() {
        return offset;
    }

    int pages() {
        return (getItemCount() + rows * columns - 1) / (rows * columns);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        offset = Math.max(0, Math.min(offset, (pages() - 1) * pageSize()));
        fill(recycler);
        updatePages();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int target = Math.max(0, Math.min(offset + delta, (pages() - 1) * pageSize()));
        int consumed = target - offset;
        offset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        List<RecyclerView.ViewHolder> unused = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : unused) recycler.recycleView(holder.itemView);
        updatePages();
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position / (rows * columns) * pageSize();
        requestLayout();
    }

    /** Adds the items of the pages that are (partly) in view. */
    private void fill(RecyclerView.Recycler recycler) {
        int size = pageSize();
        if (size <= 0 || getItemCount() == 0) return;
        int perPage = rows * columns;
        int itemW = pageWidth() / columns;
        int itemH = pageHeight() / rows;
        int first = offset / size;
        int last = Math.min(pages() - 1, (offset + size - 1) / size);
        for (int page = first; page <= last; page++) {
            int shift = page * size - offset;
            for (int i = 0; i < perPage; i++) {
                int position = page * perPage + i;
                if (position >= getItemCount()) break;
                View view = recycler.getViewForPosition(position);
                addView(view);
                view.measure(View.MeasureSpec.makeMeasureSpec(itemW, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(itemH, View.MeasureSpec.EXACTLY));
                int left = getPaddingLeft() + (i % columns) * itemW + (horizontal ? shift : 0);
                int top = getPaddingTop() + (i / columns) * itemH + (horizontal ? 0 : shift);
                layoutDecorated(view, left, top, left + itemW, top + itemH);
            }
        }
    }

    private void updatePages() {
        int count = pages();
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) pageListener.onPageSizeChanged(count);
        }
        int size = pageSize();
        int index = size <= 0 ? 0 : Math.min(Math.max(0, count - 1), (offset + size / 2) / size);
        if (index != pageIndex) {
            pageIndex = index;
            if (pageListener != null) pageListener.onPageSelect(index);
        }
    }
}
