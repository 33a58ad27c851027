// Stand-in for superslim's sectioned LayoutManager: a plain vertical list layout.
package com.tonicartos.superslim;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays every row out at full width, one below the other (header rows are rows like any other),
 * and scrolls vertically, recycling rows that leave the screen and adding those that enter it.
 */
public class LayoutManager extends RecyclerView.LayoutManager {
    private final Rect insets = new Rect();
    /** Adapter position of the top row and its top edge relative to the top padding. */
    private int firstPosition;
    private int firstOffset;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridSLM.LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            firstPosition = 0;
            firstOffset = 0;
            return;
        }
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            if (!((RecyclerView.LayoutParams) first.getLayoutParams()).isItemRemoved()) {
                firstPosition = getPosition(first);
                firstOffset = topOf(first) - getPaddingTop();
            }
        }
        int position = Math.max(0, Math.min(firstPosition, count - 1));
        int top = getPaddingTop() + Math.min(firstOffset, 0);
        int bottomLimit = getHeight() - getPaddingBottom();

        detachAndScrapAttachedViews(recycler);
        while (position < count && top < bottomLimit) {
            View view = addRow(recycler, position++, false);
            placeRow(view, top);
            top += rowHeight(view);
        }
        if (getChildCount() > 0) {
            // Close a gap under the last row, then one above the first row.
            View last = getChildAt(getChildCount() - 1);
            if (getPosition(last) == count - 1 && bottomOf(last) < bottomLimit) {
                offsetChildrenVertical(bottomLimit - bottomOf(last));
                fillTop(recycler, getPaddingTop());
            }
            View first = getChildAt(0);
            if (getPosition(first) == 0 && topOf(first) > getPaddingTop()) {
                offsetChildrenVertical(getPaddingTop() - topOf(first));
                fillBottom(recycler, count, bottomLimit);
            }
        }
        saveAnchor();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int consumed;
        if (dy > 0) {
            int limit = getHeight() - getPaddingBottom();
            fillBottom(recycler, state.getItemCount(), limit + dy);
            int available = bottomOf(getChildAt(getChildCount() - 1)) - limit;
            consumed = Math.min(dy, Math.max(0, available));
        } else {
            int limit = getPaddingTop();
            fillTop(recycler, limit + dy);
            int available = limit - topOf(getChildAt(0));
            consumed = -Math.min(-dy, Math.max(0, available));
        }
        offsetChildrenVertical(-consumed);
        recycleOffscreen(recycler);
        saveAnchor();
        return consumed;
    }

    /*
     * Scroll offset, extent and range in pixels, estimated from the average height of the rows on
     * screen. View.canScrollVertically reads them, so SwipeRefreshLayout only pulls to refresh
     * when the list is at its top, and the scroll bar follows the list.
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        return Math.round(getPosition(first) * averageRowHeight())
                + getPaddingTop() - topOf(first);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int shown = bottomOf(getChildAt(getChildCount() - 1)) - topOf(getChildAt(0));
        return Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), shown);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.round(averageRowHeight() * state.getItemCount());
    }

    private float averageRowHeight() {
        int shown = bottomOf(getChildAt(getChildCount() - 1)) - topOf(getChildAt(0));
        return shown / (float) getChildCount();
    }

    /** Adds rows below the last one until its bottom reaches limit or the data ends. */
    private void fillBottom(RecyclerView.Recycler recycler, int count, int limit) {
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            int next = getPosition(last) + 1;
            int top = bottomOf(last);
            if (top >= limit || next >= count) {
                return;
            }
            placeRow(addRow(recycler, next, false), top);
        }
    }

    /** Adds rows above the first one until its top reaches limit or position 0 is shown. */
    private void fillTop(RecyclerView.Recycler recycler, int limit) {
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            int previous = getPosition(first) - 1;
            int bottom = topOf(first);
            if (bottom <= limit || previous < 0) {
                return;
            }
            View view = addRow(recycler, previous, true);
            placeRow(view, bottom - rowHeight(view));
        }
    }

    private void recycleOffscreen(RecyclerView.Recycler recycler) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (bottomOf(view) <= top || topOf(view) >= bottom) {
                removeAndRecycleView(view, recycler);
            }
        }
    }

    private void saveAnchor() {
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            firstPosition = getPosition(first);
            firstOffset = topOf(first) - getPaddingTop();
        }
    }

    /** Gets, adds and measures the row at position, full width and its own height. */
    private View addRow(RecyclerView.Recycler recycler, int position, boolean atStart) {
        View view = recycler.getViewForPosition(position);
        if (atStart) {
            addView(view, 0);
        } else {
            addView(view);
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        calculateItemDecorationsForChild(view, insets);
        int horizontal = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                + insets.left + insets.right;
        int vertical = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                + insets.top + insets.bottom;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, getWidth() - horizontal),
                View.MeasureSpec.EXACTLY);
        int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(), vertical, lp.height, true);
        view.measure(widthSpec, heightSpec);
        return view;
    }

    private void placeRow(View view, int top) {
        layoutDecoratedWithMargins(view, getPaddingLeft(), top, getWidth() - getPaddingRight(),
                top + rowHeight(view));
    }

    /** Height of a measured row with its decorations and margins. */
    private int rowHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private int topOf(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int bottomOf(View view) {
        return getDecoratedBottom(view)
                + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }
}
