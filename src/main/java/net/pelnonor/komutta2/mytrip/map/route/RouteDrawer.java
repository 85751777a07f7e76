package net.pelnonor.komutta2.mytrip.map.route;

import android.graphics.Color;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.f;

public class RouteDrawer {
    /**
     * Each call adds a new f at the clicked point with blue and cyan colours. Nothing here removes
     * earlier ones.
     */
    public static void drawRoute(c map, LatLng clicked) {
        map.a(new f()
                .a(clicked)
                .a(200d)
                .a(3f)
                .a(Color.BLUE)
                .b(3f)
                .b(Color.CYAN));
    }
}
