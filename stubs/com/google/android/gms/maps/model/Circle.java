// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps): a circle the map
// keeps in memory; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final String id;
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;

    /** Made by the GoogleMap stand-in, which passes the list it keeps its circles in. */
    public Circle(String id, CircleOptions options, List<Circle> owner) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in CircleOptions");
        }
        this.id = id;
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
