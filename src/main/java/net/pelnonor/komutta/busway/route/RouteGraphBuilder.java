/*
 * Loads the bus network from the database into shared in-memory structures on construction.
 * loadCorridors sets both DAOs and reads main, alt and transit corridors, creating one Stop per
 * distinct name and linking consecutive stops. registerTransits then joins pairs of those stops
 * with fixed Line links per corridor. collectStopNames copies the stop names, and loadAltRoutes
 * reads alt corridors again as named Routes. The getters hand out these live collections, which
 * RouteFinder keeps.
 */
package net.pelnonor.komutta.busway.route;

import net.pelnonor.komutta.MyApp;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamevel.transroute.routing.graph.RouteNetwork;
import net.quamevel.transroute.routing.graph.node.Line;
import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.graph.node.Visit;
import net.quamevel.transroute.routing.steps.Route;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.enums.CType;

public class RouteGraphBuilder {

    /**
     * Maps a stop name to its single Stop object; every corridor naming a stop reuses this object,
     * which is what connects corridors at shared stops.
     */
    private final Map<String, Stop> nodesByName = new HashMap<>();
    private Map<String, RouteNetwork> corridorsByName = new HashMap<>();
    private List<String> stopNames = new ArrayList<>();
    /**
     * Maps a corridor name to the transit Lines leaving it, in the order findNextStop tries them.
     */
    private Map<String, List<Line>> transitsByKoridor = new HashMap<>();
    private Map<String, Route> routesByName = new HashMap<>();
    private CorridorDao database;
    private RouteDao store;


    /**
     * The order is fixed: registerTransits looks up stops that loadCorridors created,
     * collectStopNames needs them present, and loadAltRoutes uses the DAOs that loadCorridors
     * assigns.
     */
    public RouteGraphBuilder() {
        // Build graph nodes with stops
        Log.d("BuildNodes", "Register nodes");
        loadCorridors();
        registerTransits();
        collectStopNames();
        loadAltRoutes();
    }


    /**
     * Both stop lists go into one RouteNetwork. A later corridor with the same name replaces the
     * earlier one in the map, though the earlier one's stops and links stay on the shared Stop
     * objects.
     */
    private void addCorridor(String name, String color, List<String> stopsIn,
                             List<String> stopsOut) {
        final RouteNetwork route = new RouteNetwork(name, color);
        linkStops(route, stopsIn, true);
        linkStops(route, stopsOut, false);
        corridorsByName.put(name, route);
    }

    /**
     * Walks names in order, making each Stop on first sight, and adds a Visit from each stop to
     * the next with the given boarding flag. For [A, B, C] that adds A to B and B to C, and all
     * three record the route name. last starts null on each call, so the in and out lists are not
     * chained together.
     */
    private void linkStops(RouteNetwork route, List<String> names, boolean boarding) {

        final String name = route.getName();
        Stop last = null;

        for ( String stopName : names ) {

            Stop s = nodesByName.get(stopName);
            if (s == null) {
                s = new Stop(stopName);
                nodesByName.put(stopName, s);
            }

            if (last != null) {
                last.addVisit(new Visit(s, boarding));
            }
            s.addRoute(name);
            route.addStop(s);
            last = s;
        }
    }

    // Load all corridors stored in database
    private void addCorridorsFromCursor(RouteDao dao, Cursor cursor) {

        // No rows means nothing to add; the cursor is still closed before returning.
        final int mainCount = cursor.getCount();
        if ( mainCount == 0 ) {
            Log.e("SRE2", "Add main corridors to graph - Can't find corridors");
            cursor.close();
            return;
        }

        List<String> stopsIn = new ArrayList<>();
        List<String> stopsOut = new ArrayList<>();

        // Each row is one corridor: its id selects the two stop lists, and its name and color
        // label the network.
        cursor.moveToFirst();
        do {

            final int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            final String color = cursor.getString(cursor.getColumnIndexOrThrow("color"));

            // The list fetched with flag 1 is linked with boarding true, the one with flag 2 with
            // boarding false.
            stopsIn = dao.getNodeNames(id, 1);
            stopsOut = dao.getNodeNames(id, 2);

            addCorridor(name, color, stopsIn, stopsOut);

        } while ( cursor.moveToNext() );

        cursor.close();
    }


    /**
     * Both DAOs are kept in fields for later use by loadAltRoutes. Corridors load by type, main
     * then alt then transit, so on a repeated name the later type's network is kept.
     */
    private void loadCorridors() {
        database = DatabaseManager.getInstance(MyApp.getAppContext()).getCorridorDao();
        store = DatabaseManager.getInstance(MyApp.getAppContext()).getRouteDao();

        // 1 : Add main routes to graph
        Cursor cursor = database.queryByType(CType.MAIN);
        addCorridorsFromCursor(store, cursor);

        // 2 : Add alt routes to the graph
        cursor = database.queryByType(CType.ALT);
        addCorridorsFromCursor(store, cursor);

        // 3 : Add transit routes
        cursor = database.queryByType(CType.TRANSIT);
        addCorridorsFromCursor(store, cursor);
    }

    // Register transit routes
    private void registerTransits() {

        // Each Line joins two named stops, taken from the nodes loadCorridors built, as one
        // transit link. The same Line object is listed under every corridor it connects, such as
        // the first one under Koridor 1, 4 and 6. The order of each list is the order in which
        // findNextStop tries them.
        final Line T1469 = new Line("Koridor 1-4-6 Transit", nodesByName.get(
                "Dukuh Atas 1"), nodesByName.get("Dukuh Atas 2"));

        final Line T19 = new Line("Koridor 1-9 Transit", nodesByName.get(
                "Bendungan Hilir"), nodesByName.get("Semanggi"));

        final Line T25 = new Line("Koridor 2-5 Transit", nodesByName.get(
                "Senen"), nodesByName.get("Senen Sentral"));

        final Line T210 = new Line("Koridor 2-10 Transit", nodesByName.get(
                "Cempaka Timur"), nodesByName.get("Cempaka Mas 2"));

        final Line T389 = new Line("Koridor 3-8-9 Transit", nodesByName.get(
                "Grogol 1"), nodesByName.get("Grogol 2"));

        final Line T45 = new Line("Koridor 4-5 Transit", nodesByName.get(
                "Matraman 2"), nodesByName.get("Matraman 1"));

        final Line T410 = new Line("Koridor 4-10 Transit", nodesByName.get(
                "Pramuka BPKP"), nodesByName.get("Pemuda Pramuka"));

        final Line T69 = new Line("Koridor 6-9 Transit", nodesByName.get(
                "Kuningan Timur"), nodesByName.get("Kuningan Barat"));

        final Line T511 = new Line("Koridor 5-11 Transit", nodesByName.get(
                "Pasar Jatinegara"), nodesByName.get("Stasiun Jatinegara 2"));

        final Line T1011 = new Line("Koridor 10-11 Transit", nodesByName.get(
                "Stasiun Jatinegara"), nodesByName.get("Flyover Jatinegara"));

        final Line T112 = new Line("Koridor 1-12 Transit", nodesByName.get(
                "Stasiun Kota"), nodesByName.get("Kota"));

        // A corridor with no entry here gets null from the map, and findNextStop then has no
        // transit fallback for it.
        List<Line> transits = new ArrayList<>();
        transits.add(T1469);
        transits.add(T19);
        transits.add(T112);
        transitsByKoridor.put("Koridor 1", transits);

        transits = new ArrayList<>();
        transits.add(T25);
        transits.add(T210);
        transitsByKoridor.put("Koridor 2", transits);

        transits = new ArrayList<>();
        transits.add(T389);
        transitsByKoridor.put("Koridor 3", transits);

        transits = new ArrayList<>();

        transits.add(T1469);
        transits.add(T45);
        transits.add(T410);
        transitsByKoridor.put("Koridor 4", transits);

        transits = new ArrayList<>();

        transits.add(T25);
        transits.add(T45);
        transits.add(T511);
        transitsByKoridor.put("Koridor 5", transits);

        transits = new ArrayList<>();
        transits.add(T1469);
        transits.add(T69);
        transitsByKoridor.put("Koridor 6", transits);

        transits = new ArrayList<>();
        transits.add(T389);
        transitsByKoridor.put("Koridor 8", transits);

        transits = new ArrayList<>();
        transits.add(T19);
        transits.add(T389);
        transits.add(T69);
        transitsByKoridor.put("Koridor 9", transits);

        transits = new ArrayList<>();
        transits.add(T210);
        transits.add(T410);
        transits.add(T1011);
        transitsByKoridor.put("Koridor 10", transits);

        transits = new ArrayList<>();
        transits.add(T511);
        transits.add(T1011);
        transitsByKoridor.put("Koridor 11", transits);

        transits = new ArrayList<>();
        transits.add(T112);
        transitsByKoridor.put("Koridor 12", transits);
    }


    /**
     * Copies every loaded stop name once; because the keys come from a HashMap, the list is in no
     * particular order.
     */
    private void collectStopNames() {
        for ( String nodeName : nodesByName.keySet() ) {
            stopNames.add(nodeName);
        }
    }


    /**
     * Reads alt corridors again, through queryByTypeValue, and turns each row into a Route of its
     * name, its info text and its stop names, keyed by name.
     */
    private void loadAltRoutes() {

        final List<String> stopNames = new ArrayList<>();

        // Only each route's flag-1 stop list is kept. A route name seen twice keeps the last row.
        final Cursor cursor = database.queryByTypeValue(CType.ALT.getValue());
        // A null cursor leaves routesByName empty, and an empty one is closed without reading any
        // rows.
        if ( cursor != null ) {
            if (cursor.moveToFirst()) {
                do {

                    final int id = cursor.getInt(
                            cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    final String name = cursor.getString(
                            cursor.getColumnIndexOrThrow("name"));
                    final String info = cursor.getString(
                            cursor.getColumnIndexOrThrow("info"));

                    final List<String> stops = store.getNodeNames(id, 1);

                    routesByName.put(name, new Route(name, info, stops));

                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }
    }


    /**
     * The getters return the builder's own collections, not copies, so anything holding them
     * shares later changes.
     */
    public Map<String, Stop> getNodes() {
        return nodesByName;
    }

    public Map<String, RouteNetwork> getCorridors() {
        return corridorsByName;
    }

    public List<String> getStopNames() {
        return stopNames;
    }

    public Map<String, List<Line>> getTransits() {
        return transitsByKoridor;
    }

    public Map<String, Route> getRoutes()  {
        return routesByName;
    }
}
