package net.pelnonor.komutta.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import net.pelnonor.komutta.service.GeofenceTransitionsService;

public class LocationHelper {

  /**
   * Creates a PendingIntent that triggers {@link GeofenceTransitionsService} in the case of a
   * geofence crossing.
   */
  public static PendingIntent getGeofencePendingIntent(Context ctx) {
      Intent intent =
        new Intent(ctx, GeofenceTransitionsService.class);
      // A fixed request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each
      // call, updating its extras. Every registration therefore targets one service intent.
      return PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Converter to LatLng to Location
   */
  public static Location toLocation(LatLng latLng) {
    Location location = new Location("");
    location.setLatitude(latLng.latitude);
    location.setLongitude(latLng.longitude);
    return location;
  }

  /**
   * Create Location Request for getting user location, with a minimum update interval period
   */
  public static LocationRequest createLocationRequest() {
    LocationRequest request = new LocationRequest();
    request.setInterval(10000L);
    // Sets the fastest rate for active location updates.
    request.setFastestInterval(5000L);
    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    return request;
  }

  /**
   * Location object to LatLng
   */
  public static LatLng toLatLng(Location location) {
    // Only latitude and longitude carry over. Altitude, accuracy and time are dropped.
    return new LatLng(location.getLatitude(), location.getLongitude());
  }
}
