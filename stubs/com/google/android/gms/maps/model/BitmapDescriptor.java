// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): names
// the image of a marker; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, float hue, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** Stand-in accessor: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in accessor: the hue of a default marker, or -1. */
    public float getHue() {
        return hue;
    }

    /** Stand-in accessor: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
