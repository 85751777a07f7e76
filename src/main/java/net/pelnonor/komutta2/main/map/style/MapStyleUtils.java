/*
 * Static helpers that draw a route on a GoogleMap: one marker per non-dummy node, a geodesic
 * polyline through every node, and colour parsing that falls back to red for a null or empty
 * value. Callers supply the map and the marker map that gets filled.
 */
package net.pelnonor.komutta2.main.map.style;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.NodeType;

public class MapStyleUtils {

    /**
     * A null or empty value gives red; anything else goes to Color.parseColor, which throws
     * IllegalArgumentException for text it cannot read, while "#00FF00" parses to green.
     */
    public static int parseColor(String color) {
        return null == color || "".equals(color) ? Color.RED :
                Color.parseColor(color);
    }

    /**
     * A dotted stroke pattern: a dot followed by a gap of 5 pixels, repeated along the line.
     */
    public static List<PatternItem> createDotPattern() {
        return Arrays.asList(new Dot(), new Gap(5));
        }

    /**
     * Adds markers only for nodes whose type is not DUMMY, all sharing one icon and snippet, and
     * records each returned marker under its id.
     */
    public static void addMarkers(GoogleMap googleMap, String snippet,
                                  HashMap<String, Marker> busStopMarkers,
                                  ArrayList<RouteNode> routePaths,
                                  BitmapDescriptor busStopIcon) {
            for (RouteNode routePath : routePaths) {
                Node node = routePath.getNode();
                if (NodeType.DUMMY.getValue() != node.getDType()) {
                    Marker busStopMarker = googleMap.addMarker(new MarkerOptions()
                            .position(node.getLatLng())
                            .icon(busStopIcon)
                            .title(node.getName())
                            .snippet(snippet));
                    // addMarker's result is checked before storing, so the map never holds a null
                    // entry.
                    if (null != busStopMarker) {
                        busStopMarkers.put(busStopMarker.getId(), busStopMarker);
                    }
                }
            }
        }

    /**
     * Unlike addMarkers, this keeps dummy nodes, so the 4 pixel line passes through every node in
     * list order.
     */
    public static void addPolyline(GoogleMap googleMap, ArrayList<RouteNode> routePaths, int color) {
        PolylineOptions polylines = new PolylineOptions()
                .geodesic(true)
                .color(color)
                .width(4);
        for (RouteNode routePath : routePaths) {
            polylines.add(routePath.getNode().getLatLng());
        }
        googleMap.addPolyline(polylines);
    }

    /**
     * Same as addPolyline after parseColor, so a null or empty colour draws red.
     */
    public static void addPolylineWithColor(GoogleMap googleMap, ArrayList<RouteNode> routePaths, String color) {
        addPolyline(googleMap, routePaths, parseColor(color));
    }
}
