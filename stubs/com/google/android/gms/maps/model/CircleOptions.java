// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services maps): holds the
// centre it is given; nothing is drawn, so the other options are not kept.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }
}
