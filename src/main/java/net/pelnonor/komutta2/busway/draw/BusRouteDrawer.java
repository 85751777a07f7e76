/*
 * Places bus-corridor stops and route lines on a GoogleMap and returns the stop markers keyed by
 * name or title, so callers can find them later. drawAllCorridors and drawCorridorMarkers both go
 * through drawNodeMarkers, which picks an icon for each node type and draws only the main
 * direction. drawCorridor goes through drawCorridorRoutes, which also draws the reverse direction
 * using MapStyleUtils helpers. drawSearchRoute adds start and destination pins and joins them to
 * the first and last main stops with dotted lines. Each method only adds overlays to the map it is
 * given; nothing here removes earlier ones.
 */
package net.pelnonor.komutta2.busway.draw;

import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.ColorUtil;
import net.pelnonor.komutta2.main.map.style.MapStyleUtils;
import net.pelnonor.komutta2.util.CityBounds;

public class BusRouteDrawer {

  /**
   * All corridors share one result map, in the order of corridors.keySet(). When two corridors
   * share a stop name, the later corridor's marker replaces the earlier one in the returned map,
   * while both stay visible on the map.
   */
  public static HashMap<String, Marker> drawAllCorridors(GoogleMap map,
                                                          Map<String,
                                                              CorridorWithNodes> corridors, Location location) {
    HashMap<String,Marker> markers = new HashMap<>();
    for (String corridor : corridors.keySet()) {
      CorridorWithNodes nodes = corridors.get(corridor);
      drawNodeMarkers(map, nodes, markers);
    }

    // The camera moves only when at least one marker was placed, a location was given and that
    // location lies inside CityBounds.MapDefaults. Otherwise the view stays where it was.
    if (markers.values().size() > 0) {
      if (location != null) {
        LatLng loco = new LatLng(location.getLatitude(), location.getLongitude());
        if (CityBounds.MapDefaults.isInBounds(loco)) {
          Log.d("BWRouteDrawer", "Location is in bounds. Moving to current location");
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(
              new LatLng(location.getLatitude(), location.getLongitude()), 10));
        }
      }
    }

    return markers;
  }

  /**
   * Unlike drawAllCorridors, this draws both directions of the corridor; see drawCorridorRoutes.
   */
  public static HashMap<String,Marker> drawCorridor(GoogleMap map, CorridorWithNodes corridor) {
    HashMap<String,Marker> markers = new HashMap<>();
    drawCorridorRoutes(map, corridor, markers);
    return markers;
  }

  /**
   * Draws the corridor markers plus dotted lines from the start and to the destination.
   */
  public static HashMap<String,Marker> drawSearchRoute(GoogleMap map, CorridorWithNodes corridor,
                                                        LatLng start, LatLng dest) {
    // The start and destination pins added below go onto the map but not into this returned map,
    // which holds only the corridor stops.
    HashMap<String,Marker> markers = drawCorridorMarkers(map, corridor);

    if (start != null) {
      Log.d("BWRouteDrawer", "drawSearchRoute: Adding start");
      // defaultMarker takes a hue in degrees, and the start and destination pins are given
      // different hues.
      BitmapDescriptor fromMarker = BitmapDescriptorFactory.defaultMarker(210f);
      MarkerOptions options = new MarkerOptions()
          .position(start)
          .icon(fromMarker);
      map.addMarker(options);
      int color = MapStyleUtils.parseColor(corridor.getColor());
      // From start to first shelter
      RouteNode shelter = corridor.getMain().get(0);
      List<PatternItem> pattern = MapStyleUtils.createDotPattern();
      PolylineOptions routeOptions = new PolylineOptions().geodesic(true).pattern(pattern).color(color)
          .width(4f);
      routeOptions.add(start);
      routeOptions.add(shelter.getNode().getLatLng());
      map.addPolyline(routeOptions);
    }

    if (dest != null) {
      Log.d("BWRouteDrawer", "drawSearchRoute: adding dest");
      BitmapDescriptor toMarker = BitmapDescriptorFactory.defaultMarker(120f);
      MarkerOptions options = new MarkerOptions()
          .position(dest)
          .icon(toMarker);
      map.addMarker(options);
      int color = MapStyleUtils.parseColor(corridor.getColor());
      // From last shelter to destination
      ArrayList<RouteNode> nodes = corridor.getMain();
      // This branch has the same precondition as the start branch: on an empty list, size() - 1 is
      // -1 and get throws.
      RouteNode shelter = nodes.get(nodes.size() - 1);
      List<PatternItem> pattern = MapStyleUtils.createDotPattern();
      PolylineOptions routeOptions = new PolylineOptions().geodesic(true).pattern(pattern).color(color)
          .width(4f);
      routeOptions.add(shelter.getNode().getLatLng());
      routeOptions.add(dest);
      map.addPolyline(routeOptions);
    }

    return markers;
  }

  /**
   * Adds one marker for each main-direction node into the caller's map, keyed by stop name, then
   * draws one polyline through every main node in the corridor's color. The icons are loaded once
   * before the loop and reused for each node. Node types without a case get no marker, but they
   * are still part of the polyline, because the line takes the whole getMain() list.
   */
  private static void drawNodeMarkers(GoogleMap map, CorridorWithNodes corridor, HashMap<String,Marker> markers) {
    ArrayList<RouteNode> nodes = corridor.getMain();
    Marker marker;
    Log.d("BWRouteDrawer", "nodes size: " + nodes.size());

    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
    BitmapDescriptor halfShelterIcon32 = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter32);
    BitmapDescriptor halfShelterIcon38 = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter38);
    BitmapDescriptor halfShelterIcon57 = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter57);
    BitmapDescriptor halfShelterIcon64 = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter64);

    for (RouteNode node : nodes) {
      marker = null;
      MarkerOptions markerOptions;
      String name = node.getNode().getName();
      String corridorName = corridor.getName();
      switch (node.getType()) {
        case CENTRAL_TERMINAL: {
          // A CENTRAL_TERMINAL node is drawn at this fixed coordinate with its own icon, not at
          // the node's own LatLng.
          LatLng location = new LatLng(-6.165750, 106.820406);
          markerOptions = new MarkerOptions()
              .position(location)
              .icon(BitmapDescriptorFactory.fromResource(R.drawable.shelter_central));
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        }
        // Terminals and full shelters share the standard shelter icon. Each type below maps to one
        // of the half-shelter icon sizes, and the two toll types share one.
        case BW_TERMINAL:
        case SHELTER:
          markerOptions = new MarkerOptions()
              .position(node.getNode().getLatLng())
              .icon(icon);
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        case HALF_SHELTER:
          markerOptions = new MarkerOptions()
              .position(node.getNode().getLatLng())
              .icon(halfShelterIcon32);
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        case FEEDER_SHELTER:
          markerOptions = new MarkerOptions()
              .position(node.getNode().getLatLng())
              .icon(halfShelterIcon38);
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        case APTB_SHELTER:
          markerOptions = new MarkerOptions()
              .position(node.getNode().getLatLng())
              .icon(halfShelterIcon57);
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        case TOLL_ENTRY:
        case TOLL_EXIT:
          markerOptions = new MarkerOptions()
              .position(node.getNode().getLatLng())
              .icon(halfShelterIcon64);
          marker = map.addMarker(markerOptions.title(name).snippet(corridorName));
          break;
        default:
          break;
      }
      // marker stays null for unhandled types, so those nodes are left out of the result. A
      // repeated name overwrites the earlier entry.
      if (marker != null) {
        markers.put(name, marker);
      }
    }
    MapStyleUtils.addPolylineWithColor(map, corridor.getMain(), corridor.getColor());
  }

  /**
   * Place markers for corridor with necessary info
   */
  @Deprecated
  public static HashMap<String,Marker> drawCorridorMarkers(GoogleMap map, CorridorWithNodes corridor) {
    // Goes through drawNodeMarkers with a fresh map, so only the main direction and its polyline
    // appear; the reverse direction is never drawn.
    HashMap<String,Marker> markers = new HashMap<>();
    drawNodeMarkers(map, corridor, markers);
    return markers;
  }

  /**
   * Draws the reverse direction first, then main. Markers from both directions land in one
   * id-keyed map and are then re-keyed by title. When a title appears in both directions, which
   * marker is kept depends on HashMap iteration order.
   */
  private static void drawCorridorRoutes(GoogleMap map, CorridorWithNodes corridor, HashMap<String,Marker> markers) {
    // MapStyleUtils keys its markers by marker id; callers look the stops up by name.
    HashMap<String,Marker> markersById = new HashMap<>();
    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
    String colorStr = corridor.getColor();
    // This integer is the fallback color when the corridor's color string fails
    // ColorUtil.isValidValue. A valid string replaces it through Color.parseColor.
    int color = -65536;
    if (ColorUtil.isValidValue(colorStr)) {
      color = Color.parseColor(colorStr);
    }

    ArrayList<RouteNode> reverse;
    reverse = corridor.getReverse();
    // When the reverse list is empty, the reverse markers and the darkened reverse line are both
    // skipped, so such corridors show only their main stops and line.
    if (reverse.size() > 0) {
      MapStyleUtils.addMarkers(map, corridor.getName(), markersById, reverse, icon);
      MapStyleUtils.addPolyline(map, reverse, ColorUtil.darken(color, 0.4f));
    }

    ArrayList<RouteNode> main = corridor.getMain();
    MapStyleUtils.addMarkers(map, corridor.getName(), markersById, main, icon);
    MapStyleUtils.addPolyline(map, main, color);
    for (Marker marker : markersById.values()) {
      markers.put(marker.getTitle(), marker);
    }
  }

}
