// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps): a circle the map
// keeps in memory; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;

    /** Made by the GoogleMap stand-in, which passes the list it keeps its circles in. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in CircleOptions");
        }
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
