// Replacement for com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener (the carousel library):
// shrinks each child by its distance from the centre (full size at the centre, about 0.6 one item
// away) and shifts it towards the centre so that the shrunken neighbours stay close.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener extends CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = (float) (2 * (2 * -Math.atan(Math.abs(itemPositionToCenterDiff) + 1.0) / Math.PI + 1));
        child.setScaleX(scale);
        child.setScaleY(scale);
        boolean horizontal = orientation == CarouselLayoutManager.HORIZONTAL;
        float size = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
        float shift = -Math.signum(itemPositionToCenterDiff) * size * (1 - scale) / 2;
        child.setTranslationX(horizontal ? shift : 0f);
        child.setTranslationY(horizontal ? 0f : shift);
    }
}
