/*
 * Translates between the "My Location" and "Map Location" placeholder names and the coordinates
 * carried in the Intent extras "start_latlng" and "dest_latlng". resolveLocationName and
 * resolveDestName turn a placeholder into the name of a stop from the given list. The restore and
 * append pairs move the placeholder and its LatLng between an Intent and a StopDetails. Start data
 * travels in the StopDetails code and location fields, and destination data in the phone and
 * destination fields.
 */
package net.pelnonor.komutta2.busway.location;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta2.util.CityBounds;

public class MyLocationHelper {
  /**
   * Any other name, including null, is returned unchanged; only the two placeholders trigger a
   * lookup.
   */
  public static String resolveLocationName(Intent intent, String name, List<Node> nodes) {
    if ("My Location".equals(name) || "Map Location".equals(name)) {
      return findNearestNode(intent.getParcelableExtra("start_latlng"), nodes).getName();
    }
    return name;
  }

  private static Node findNearestNode(LatLng location, List<Node> nodes) {
    // When the location is outside the city bounds, a notice is posted on BusProvider.BUS and the
    // search uses CityBounds.DEFAULT_LOCATION instead.
    if (!CityBounds.MapDefaults.isInBounds(location)) {
      // Fall back to the default location when outside the city.
      BusProvider.BUS.post(new LabelWrapper("Your location is out of the city, using default location."));

      location = CityBounds.DEFAULT_LOCATION;
    }

    List<Node> nearestNodes = NearbyNodeHelper.nearestNodes(LocationHelper.toLocation(location), nodes);
    // Takes the first entry of the NearbyNodeHelper result, so an empty result throws
    // IndexOutOfBoundsException.
    Node nearest = nearestNodes.get(0);
    Log.d("MyLocationHelper", "getNearestNode: is " + nearest.getName());
    return nearest;
  }

  /**
   * Only extras that are present are copied, so dest keeps its own value for any key the source
   * lacks.
   */
  public static void copyLocationExtras(Intent source, Intent dest) {
    LatLng loco = source.getParcelableExtra("start_latlng");
    if (loco != null) {
      dest.putExtra("start_latlng", loco);
    }
    loco = source.getParcelableExtra("dest_latlng");
    if (loco != null) {
      dest.putExtra("dest_latlng", loco);
    }
  }

  public static void restoreStartLocation(Intent intent, StopDetails stop) {
    String startRequest = intent.getStringExtra(ExtraKeys.start);
    if ("My Location".equals(startRequest) || "Map Location".equals(startRequest)) {
      stop.setCode(startRequest);
      stop.setLocation(intent.getParcelableExtra("start_latlng"));
    }
  }

  public static String resolveDestName(Intent intent, String name, List<Node> nodes) {
    if ("My Location".equals(name) || "Map Location".equals(name)) {
      return findNearestNode(intent.getParcelableExtra("dest_latlng"), nodes).getName();
    }
    return name;
  }

  public static void restoreDestLocation(Intent intent, StopDetails stop) {
    String destRequest = intent.getStringExtra(ExtraKeys.destination);
    if ("My Location".equals(destRequest) || "Map Location".equals(destRequest)) {
      // The destination placeholder is stored in the phone field, which appendDestLocation reads
      // back.
      stop.setPhone(destRequest);
      stop.setDestination(intent.getParcelableExtra("dest_latlng"));
    }
  }

  public static void appendStartLocation(Intent intent, StopDetails request) {
    Log.d("MyLocationHelper", "appendRequestForStart: " + request.getCode());
    if ("My Location".equals(request.getCode())
        || "Map Location".equals(request.getCode())) {
      intent.putExtra("start_latlng", request.getLocation());
    }
  }

  public static void appendDestLocation(Intent intent, StopDetails request) {
    Log.d("MyLocationHelper", "appendRequestForDest: " + request.getPhone());
    if ("My Location".equals(request.getPhone())
        || "Map Location".equals(request.getPhone())) {
      intent.putExtra("dest_latlng", request.getDestination());
    }
  }
}
