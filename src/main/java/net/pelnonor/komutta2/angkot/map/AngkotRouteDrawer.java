/*
 * Draws an angkot route on a GoogleMap as shelter-icon markers plus one polyline per direction,
 * and returns the markers in a map that MapStyleUtils.addMarkers fills. Each public method creates
 * a fresh map and passes it to a private helper, which picks the line colour and adds the shapes,
 * then returns the map. drawRouteAtLocation may also move the camera afterwards.
 */
package net.pelnonor.komutta2.angkot.map;

import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.ColorUtil;
import net.pelnonor.komutta2.main.map.style.MapStyleUtils;
import net.pelnonor.komutta2.util.CityBounds;

public class AngkotRouteDrawer {
    /**
     * Polylines are drawn on the map but are not put in the returned map; only markers come back.
     */
    public static HashMap<String, Marker> drawRoute(GoogleMap googleMap, AngkotRouteWithNodes routeNodes) {
        HashMap<String, Marker> shapes = new HashMap<>();
        addRouteShapes(googleMap, routeNodes, shapes);

        return shapes;
    }

    @Deprecated
    public static Map<String, Marker> drawRouteAtLocation(GoogleMap googleMap, AngkotRouteWithNodes routeWithNodes, Location startingLocation) {
        HashMap<String, Marker> shapes = new HashMap<>();
        addRouteShapesLegacy(googleMap, routeWithNodes, shapes);

        // The camera moves only when shapes holds at least one marker, a location was given and
        // that location lies inside CityBounds.MapDefaults. For example, a null location or an
        // empty shapes map leaves the camera where it was. The zoom level used is 10.
        if (shapes.values().size() > 0 && startingLocation != null) {
            LatLng currentLocation = new LatLng(startingLocation.getLatitude(), startingLocation.getLongitude());
            if (CityBounds.MapDefaults.isInBounds(currentLocation)) {
                Log.d("AngkotRouteDrawer", "Location is in bounds. Moving to current location");
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startingLocation.getLatitude(), startingLocation.getLongitude()), 10.0F));
            }
        }

        return shapes;
    }

    private static void addRouteShapes(GoogleMap googleMap, AngkotRouteWithNodes routeWithNodes, HashMap<String, Marker> shapes) {
        // add markers and polylines of the angkot route
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
        int routeColor;

        // A null or empty colour falls back to red. Any other value goes to Color.parseColor,
        // which throws IllegalArgumentException on a string it cannot parse, so nothing at all is
        // drawn in that case.
        String longNameColor = routeWithNodes.getColor();
        if (longNameColor == null || "".equals(longNameColor))
            routeColor = Color.RED;
        else
            routeColor = Color.parseColor(longNameColor);

        // draw reverse direction
        ArrayList<RouteNode> reverse = routeWithNodes.getReverse();
        // With no reverse nodes nothing is drawn for that direction, while the main direction
        // below is passed on even when empty. The reverse line uses a shade from ColorUtil.darken,
        // so the two directions differ on screen.
        if (reverse.size() > 0) {
            MapStyleUtils.addMarkers(googleMap, routeWithNodes.getName(), shapes, reverse, icon);
            MapStyleUtils.addPolyline(googleMap, reverse, ColorUtil.darken(routeColor, 0.4f));
        }

        // draw main direction
        ArrayList<RouteNode> main = routeWithNodes.getMain();
        // Markers of both directions go into the same shapes map under the same route name:
        // reverse first, then main.
        MapStyleUtils.addMarkers(googleMap, routeWithNodes.getName(), shapes, main, icon);
        MapStyleUtils.addPolyline(googleMap, main, routeColor);
    }

    /**
     * Runs the same steps as addRouteShapes: colour choice, optional reverse markers with a darker
     * line, then main markers and line.
     */
    private static void addRouteShapesLegacy(GoogleMap googleMap, AngkotRouteWithNodes routeWithNodes, HashMap<String, Marker> shapes) {
        // add markers and polylines of the angkot route
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
        int routeColor;

        String longNameColor = routeWithNodes.getColor();
        if (longNameColor == null || "".equals(longNameColor))
            routeColor = Color.RED;
        else
            routeColor = Color.parseColor(longNameColor);

        // draw reverse direction
        ArrayList<RouteNode> reverse = routeWithNodes.getReverse();
        if (reverse.size() > 0) {
            MapStyleUtils.addMarkers(googleMap, routeWithNodes.getName(), shapes, reverse, icon);
            MapStyleUtils.addPolyline(googleMap, reverse, ColorUtil.darken(routeColor, 0.4f));
        }

        // draw main direction
        ArrayList<RouteNode> main = routeWithNodes.getMain();
        MapStyleUtils.addMarkers(googleMap, routeWithNodes.getName(), shapes, main, icon);
        MapStyleUtils.addPolyline(googleMap, main, routeColor);
    }
}
