// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps): computes the
// camera each update leads to (Web Mercator, 256dp tiles, zoom 2 to 21, as the real map).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing));
    }

    /** The largest zoom at which the bounds fit in the map less the padding on each side. Before
     *  the map view is laid out its size is taken as the screen's. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double tile = 256.0 * density;
            double zoomX = lngSpan <= 0 ? MAX_ZOOM : log2((w - 2.0 * padding) / (tile * lngSpan / 360.0));
            double zoomY = latSpan <= 0 ? MAX_ZOOM : log2((h - 2.0 * padding) / (tile * latSpan / (2 * Math.PI)));
            float zoom = clampZoom((float) Math.min(zoomX, zoomY));
            return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return x <= 0 ? MIN_ZOOM : Math.log(x) / Math.log(2.0);
    }
}
