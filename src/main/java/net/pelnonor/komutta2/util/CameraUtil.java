/*
 * Moves a GoogleMap camera to the device location, but only when that location lies inside the
 * given bounds.
 */
package net.pelnonor.komutta2.util;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUtil {

    /**
     * Returns true only when the camera was animated. A null location, or one outside bounds,
     * leaves the camera where it is and returns false, so the caller can fall back to another
     * view.
     */
    public static boolean animateToLocationIfInBounds(GoogleMap googleMap, Location location, LatLngBounds bounds, int zoomLevel) {
        if (location != null) {
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (bounds.contains(currentLocation)) {
                Log.d("AnimateToLocationUtil", "Location is in bounds. Moving to location " + currentLocation);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, zoomLevel));
                return true;
            }
        }

        return false;
    }
}
