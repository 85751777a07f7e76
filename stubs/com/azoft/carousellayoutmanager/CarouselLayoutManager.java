// Replacement for com.azoft.carousellayoutmanager.CarouselLayoutManager (the carousel library, which the
// registry does not serve), kept simple: items are laid out in one row or column by LinearLayoutManager,
// with room before the first and after the last so that each can sit in the centre (the first does at
// the start), and after every layout and scroll the post-layout listener transforms each child by its
// distance from the centre, in item sizes. circleLayout (endless wrap-around) is not done.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    public abstract static class PostLayoutListener {
        /** diff is how many item sizes the child's centre lies from the layout's centre. */
        public abstract void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private PostLayoutListener postLayoutListener;

    /** Offsets the first and last items by half of what the item leaves free of the layout. */
    private final RecyclerView.ItemDecoration endRoom = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            boolean first = position == 0;
            boolean last = position == state.getItemCount() - 1;
            if (!first && !last) {
                return;
            }
            boolean horizontal = getOrientation() == HORIZONTAL;
            int room = horizontal ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                    : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.measure(
                    getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, lp.width, canScrollHorizontally()),
                    getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height, canScrollVertically()));
            int size = horizontal ? view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                    : view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int half = Math.max(room - size, 0) / 2;
            if (horizontal) {
                outRect.set(first ? half : 0, 0, last ? half : 0, 0);
            } else {
                outRect.set(0, first ? half : 0, 0, last ? half : 0);
            }
        }
    };

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // LinearLayoutManager does not use the context.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(endRoom);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(endRoom);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private int centerOf(View child) {
        return getOrientation() == HORIZONTAL
                ? (child.getLeft() + child.getRight()) / 2
                : (child.getTop() + child.getBottom()) / 2;
    }

    private int layoutCenter() {
        return getOrientation() == HORIZONTAL
                ? (getPaddingLeft() + getWidth() - getPaddingRight()) / 2
                : (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
    }

    private View centerChild() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(centerOf(child) - layoutCenter());
            if (distance < bestDistance) {
                best = child;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void transformChildren() {
        if (postLayoutListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
            float diff = size == 0 ? 0f : (centerOf(child) - layoutCenter()) / (float) size;
            postLayoutListener.transformChild(child, diff, getOrientation());
        }
    }

    /** How far to scroll so that the child nearest the centre sits on it. */
    public int getOffsetCenterView() {
        View child = centerChild();
        return child == null ? 0 : centerOf(child) - layoutCenter();
    }
}
