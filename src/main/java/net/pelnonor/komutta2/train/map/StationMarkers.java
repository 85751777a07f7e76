/*
 * Draws route records on a GoogleMap: a shelter-icon marker for each station node and a colored
 * polyline along each route. It returns the markers in a HashMap keyed by station name. Both
 * createMarkers overloads create that map and pass it to addMarkers, which fills it, so a caller
 * can later find a marker by its title.
 */
package net.pelnonor.komutta2.train.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.route.model.RouteRecord;
import net.pelnonor.komutta2.main.map.style.MapStyleUtils;

public class StationMarkers {


    /**
     * All records fill one map. If two records share a station name, the later marker replaces the
     * earlier entry, though both stay drawn on the map.
     */
    public static HashMap<String, Marker> createMarkers(GoogleMap mMap, Map<String, ? extends RouteRecord> routeRecordX) {
        HashMap<String, Marker> markerX = new HashMap<>();
        for (String key : routeRecordX.keySet()) {
            addMarkers(mMap, routeRecordX.get(key), markerX);
        }
        return markerX;
    }

    public static HashMap<String, Marker> createMarkers(GoogleMap mMap, RouteRecord routeRecord) {
        HashMap<String, Marker> markerX = new HashMap<>();
        addMarkers(mMap, routeRecord, markerX);
        return markerX;
    }


    private static void addMarkers(GoogleMap mMap, RouteRecord routeRecord, HashMap<String, Marker> markerX) {
        ArrayList<RouteNode> routeNodeList = routeRecord.getRouteNodes();
        // The icon descriptor is made once per record and shared by all of its markers.
        BitmapDescriptor shelterIcon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);

        for (RouteNode routeNode : routeNodeList) {
            String stationName = routeNode.getNode().getName();
            String type = routeRecord.getType();
            Marker marker = null;
            // Only STATION nodes get a marker. Any other node type leaves marker null and is not
            // put in the map.
            switch (routeNode.getType()) {
                case STATION:
                    marker = mMap.addMarker(new MarkerOptions().position(routeNode.getNode().getLatLng()).icon(shelterIcon).title(stationName).snippet(type));
                    break;
            }
            if (marker != null) {
                markerX.put(stationName, marker);
            }
        }

        // Every route node is passed, not only the stations, so the line follows the record's full
        // path in the record's color.
        MapStyleUtils.addPolylineWithColor(mMap, routeRecord.getRouteNodes(), routeRecord.getColor());
    }
}
