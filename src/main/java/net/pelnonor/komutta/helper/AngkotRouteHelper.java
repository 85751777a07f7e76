/*
 * Assembles an AngkotRouteWithNodes for one vehicle type and number. The vehicle is looked up to
 * get a route id, that route's record supplies the color, and two separate cursor queries fill the
 * main and reverse node lists.
 */
package net.pelnonor.komutta.helper;

import android.database.Cursor;

import java.util.ArrayList;

import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.Direction;

public class AngkotRouteHelper {

    private static ArrayList<RouteNode> queryRouteNodes(long trayekId, AngkotRouteDao routeDao,
                                                     Direction direction) {
        ArrayList<RouteNode> routeNodes = new ArrayList<>();
        // Each row becomes one RouteNode in cursor order. A null or empty cursor gives an empty
        // list, and the cursor is closed after reading.
        Cursor cursor = routeDao.queryRoutes(trayekId, direction);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    routeNodes.add(RouteNodeCursorMapper.readRouteNodeBasic(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return routeNodes;
    }

    public static AngkotRouteWithNodes buildRoute(AngkotTrayekDao trayekDao, AngkotRouteDao routeDao, String type,
                                                  String no) {
        long trayekId = trayekDao.findIdByVehicle(type, no);
        Trayek trayek = trayekDao.getTrayek(trayekId);
        // The name joins type and number with one space, so type Angkot and no 05 give "Angkot
        // 05". getTrayek must return a record for the found id, because its color is read
        // directly.
        AngkotRouteWithNodes angkotRoute = new AngkotRouteWithNodes(type + " " + no);
        angkotRoute.setColor(trayek.getColor());
        angkotRoute.setMain(AngkotRouteHelper.queryRouteNodes(trayekId, routeDao, Direction.MAIN));
        angkotRoute.setReverse(AngkotRouteHelper.queryRouteNodes(trayekId, routeDao, Direction.REVERSE));
        return angkotRoute;
    }
}
