// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker the map
// keeps in memory; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Made by the GoogleMap stand-in, which passes the list it keeps its markers in. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.id = id;
        this.owner = owner;
        // Copied: callers reuse one MarkerOptions for several markers.
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** One info window at a time, as on the real map; a removed marker shows none. */
    public void showInfoWindow() {
        if (!owner.contains(this)) {
            return;
        }
        for (Marker other : owner) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + getPosition() + ", title=" + getTitle() + ", snippet=" + getSnippet() + "}";
    }
}
