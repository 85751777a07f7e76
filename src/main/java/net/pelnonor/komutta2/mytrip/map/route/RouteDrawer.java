package net.pelnonor.komutta2.mytrip.map.route;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.CircleOptions;

public class RouteDrawer {
    /**
     * Each call adds a new circle at the clicked point with blue and cyan colours. Nothing here removes
     * earlier ones.
     */
    public static void drawRoute(GoogleMap map, LatLng clicked) {
        map.addCircle(new CircleOptions()
                .center(clicked)
                .radius(200d)
                .strokeWidth(3f)
                .strokeColor(Color.BLUE)
                .zIndex(3f)
                .fillColor(Color.CYAN));
    }
}
