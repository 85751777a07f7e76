/*
 * The divider drawable is read once from the theme's listDivider attribute. getItemOffsets
 * reserves space after each row that drawAfter accepts, and onDraw paints the divider into that
 * space; both use size(), so the gap and the line match. A theme without a divider gives size 0,
 * and then nothing is drawn.
 */
package net.pelnonor.komutta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each row (below it for LinearLayoutManager.VERTICAL,
 * right of it for HORIZONTAL). Subclasses may skip rows through drawAfter.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = {android.R.attr.listDivider};

    private final Drawable divider;
    private final int orientation;

    public ListDividerDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    protected boolean drawAfter(View child) {
        return true;
    }

    /**
     * The thickness along the list axis is at least 1 pixel, because a drawable without an
     * intrinsic size reports -1 or 0 and would leave no room. A colour drawable reporting -1, for
     * example, gets 1.
     */
    private int size() {
        if (divider == null) {
            return 0;
        }
        // Any orientation other than VERTICAL is handled as horizontal.
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(size, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This must agree with getItemOffsets: both call drawAfter for the same view, so a
            // skipped row gets neither a gap nor a line.
            if (!drawAfter(child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts below the row's bottom margin and spans the parent's width minus
                // its padding. A 720 px wide list with 16 px padding on each side gets a line from
                // x 16 to x 704.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Skipped rows get zero offsets, so no empty gap appears where no divider is drawn.
        if (!drawAfter(view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
