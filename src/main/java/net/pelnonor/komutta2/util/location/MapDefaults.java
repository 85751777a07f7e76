package net.pelnonor.komutta2.util.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where maps start: the served area (Jakarta and its edges) as bounds, and its centre as the
 * default camera target. CityBounds.MapDefaults is an instance of this class, so the same static
 * members serve callers of either name.
 */
public class MapDefaults {

    private static final LatLng CENTER = new LatLng(-6.175392, 106.827153);
    private static final LatLngBounds BOUNDS = new LatLngBounds(
            new LatLng(CENTER.latitude - 0.25, CENTER.longitude - 0.30),
            new LatLng(CENTER.latitude + 0.25, CENTER.longitude + 0.30));

    public static LatLngBounds getDefaultBounds() {
        return BOUNDS;
    }

    public static boolean isInBounds(LatLng location) {
        return location != null && BOUNDS.contains(location);
    }

    public static LatLng getCenter() {
        return CENTER;
    }

    public static LatLng getDefaultLocation() {
        return CENTER;
    }

    public static LatLng getDefaultCenter() {
        return CENTER;
    }

    public static LatLng defaultLocation() {
        return CENTER;
    }

    public static LatLng getDefaultLatLng() {
        return CENTER;
    }

    public static LatLng getDefaultTarget() {
        return CENTER;
    }
}
