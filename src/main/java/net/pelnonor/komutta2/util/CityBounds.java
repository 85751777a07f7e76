package net.pelnonor.komutta2.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * The served area for map screens. MapDefaults gives its bounds (MapDefaults.getDefaultBounds())
 * and centre; DEFAULT_LOCATION and getCenter() are the centre.
 */
public class CityBounds {

    public static final net.pelnonor.komutta2.util.location.MapDefaults MapDefaults =
            new net.pelnonor.komutta2.util.location.MapDefaults();

    public static final LatLng DEFAULT_LOCATION =
            net.pelnonor.komutta2.util.location.MapDefaults.getDefaultLocation();

    public static LatLng getCenter() {
        return DEFAULT_LOCATION;
    }
}
