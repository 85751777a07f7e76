// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): names
// the image of a marker; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Stand-in accessor: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in accessor: the hue of a default marker, or -1. */
    public float getHue() {
        return hue;
    }
}
