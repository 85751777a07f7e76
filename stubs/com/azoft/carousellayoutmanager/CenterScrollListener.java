// Replacement for com.azoft.carousellayoutmanager.CenterScrollListener (the carousel library): when a
// scroll comes to rest, smoothly scrolls the item nearest the centre onto it.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    private boolean autoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof CarouselLayoutManager)) {
            autoSet = true;
            return;
        }
        CarouselLayoutManager carousel = (CarouselLayoutManager) layoutManager;
        if (!autoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
            int offset = carousel.getOffsetCenterView();
            if (carousel.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(offset, 0);
            } else {
                recyclerView.smoothScrollBy(0, offset);
            }
            autoSet = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            autoSet = false;
        }
    }
}
