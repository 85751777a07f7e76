/*
 * Builds a separate route database with five stops and three corridors, forces
 * ConsolidatedRouteEngine to rebuild its graph from it, and checks the busway search rules against
 * it. Direct search on RoomDirectRouteEngine, Dijkstra over the graph built for a given time, step
 * marking and sign labels, the day and hour limits of the ALT corridor, and computing and storing
 * a missing stop distance are each checked on that data. setUp makes Room run queries on the test
 * thread before any data is inserted, and tearDown rebuilds the engine again, drops and deletes
 * the database and restores the executor, so no state leaks into other tests.
 */
package net.pelnonor.komutta2.busway.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelnonor.komutta.busway.graph.Subroute;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta2.main.db.AppDatabase;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;

/**
 * The route search rules on a small network: corridor "1" A-B-C and corridor "2" C-D-E (both MAIN,
 * every day), and corridor "3A" A-E (ALT, weekends 06:00-09:00 only).
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchRulesTest {
    // 2018-07-02 is a Monday, 2018-07-07 a Saturday
    private static final LocalDateTime MONDAY_10 = LocalDateTime.of(2018, 7, 2, 10, 0);
    /**
     * Saturday at 07:00 falls inside the weekend window of corridor 3A, and Saturday at 10:00 on
     * the same day falls outside it.
     */
    private static final LocalDateTime SATURDAY_07 = LocalDateTime.of(2018, 7, 7, 7, 0);
    private static final LocalDateTime SATURDAY_10 = LocalDateTime.of(2018, 7, 7, 10, 0);

    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() {
        // the engines query on the calling thread, as they do inside the search service
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            // Disk and main-thread tasks run at once on the calling thread; isMainThread returning
            // false keeps Room from refusing queries made on the test thread.
            @Override public void executeOnDiskIO(Runnable r) { r.run(); }
            @Override public void postToMainThread(Runnable r) { r.run(); }
            @Override public boolean isMainThread() { return false; }
        });
        context = RuntimeEnvironment.getApplication();
        // openDatabase can return an instance another test left open, so the name is checked and
        // the database switched when it differs.
        db = AppDatabase.openDatabase(context, "bw_rules_test.db");
        if (!"bw_rules_test.db".equals(db.getOpenHelper().getDatabaseName())) {
            // openDatabase hands back a database another test left open
            db = AppDatabase.switchDatabase(context, "bw_rules_test.db");
        }
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // Longitude comes before latitude, as in the column list below; A, B and C lie on one
        // meridian 0.01 degrees apart, and C, D and E on one parallel.
        Object[][] nodes = {
                {1, "A", "106.8230", "-6.1750"}, {2, "B", "106.8230", "-6.1850"},
                {3, "C", "106.8230", "-6.1950"}, {4, "D", "106.8330", "-6.1950"},
                {5, "E", "106.8430", "-6.1950"}};
        for (Object[] n : nodes) {
            sql.execSQL("INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (?, ?, ?, ?, 1)", n);
        }
        // The last column is the corridor type, 1 for both MAIN corridors and 2 for the ALT
        // corridor 3A; op_days and op_hours are the limits the ALT test checks.
        Object[][] corridors = {
                {1, "1", "#D32F2F", "Corridor 1", "A - C", "All", "05:00-22:00", 1},
                {2, "2", "#1976D2", "Corridor 2", "C - E", "All", "05:00-22:00", 1},
                {3, "3A", "#388E3C", "Corridor 3A", "A - E", "Weekends", "06:00-09:00", 2}};
        for (Object[] c : corridors) {
            sql.execSQL("INSERT INTO bw_corridor (id, name, color, label, info, op_days, op_hours, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", c);
        }
        addStops(sql, 1, 1, 2, 3);
        addStops(sql, 2, 3, 4, 5);
        addStops(sql, 3, 1, 5);
        // The engine caches its graph, so it is rebuilt after the inserts; without this a graph
        // from an earlier database could be searched.
        ConsolidatedRouteEngine.INSTANCE.forceRebuild();
    }

    /** Both directions of a corridor through the given node ids, in map order. */
    private void addStops(SupportSQLiteDatabase sql, int corridorId, int... nodeIds) {
        int order = 1;
        for (int nodeId : nodeIds) {
            sql.execSQL("INSERT INTO bw_route (corridor_id, node_id, direction, map_order, type) VALUES (?, ?, 1, ?, 1)",
                    new Object[]{corridorId, nodeId, order++});
        }
        for (int i = nodeIds.length - 1; i >= 0; i--) {
            sql.execSQL("INSERT INTO bw_route (corridor_id, node_id, direction, map_order, type) VALUES (?, ?, 2, ?, 1)",
                    new Object[]{corridorId, nodeIds[i], order++});
        }
    }

    @After
    public void tearDown() {
        // Rebuilding again keeps the next test from searching a graph built from this database,
        // and the instance is dropped before its file is deleted.
        ConsolidatedRouteEngine.INSTANCE.forceRebuild();
        AppDatabase.destroyInstance();
        context.deleteDatabase("bw_rules_test.db");
        // A null delegate puts ArchTaskExecutor back on its default executor for later tests.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private Node node(String name) {
        return Node.toNode(db.getBusNodeDao().findByName(name));
    }

    /**
     * Gets the graph for the given time and runs Dijkstra on it; the path's names are the first
     * edge's source plus every edge's target, so edges A-B and B-C give A, B, C, and a path of n
     * edges gives n plus one names. A null edge list is passed on as null.
     */
    private List<String> shortestPath(String start, String end, LocalDateTime when) {
        SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph =
                ConsolidatedRouteEngine.INSTANCE.getGraph(context, when);
        List<DefaultWeightedEdge> edges = ConsolidatedRouteEngine.INSTANCE.useDijkstra(graph, start, end);
        if (edges == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        names.add(graph.getEdgeSource(edges.get(0)));
        for (DefaultWeightedEdge edge : edges) {
            names.add(graph.getEdgeTarget(edge));
        }
        return names;
    }

    @Test
    public void directTripRidesOneCorridorBetweenItsStops() {
        // Corridor 1 serves both A and C on a Monday at 10:00, so the direct search finds it.
        Subroute trip = RoomDirectRouteEngine.searchDirectRoute(db, node("A"), node("C"), MONDAY_10);

        assertNotNull(trip);
        assertEquals("1", trip.getName());
        assertEquals(3, trip.getNodes().size());
        // Only membership is checked, since the order of the trip's nodes is not asserted.
        assertTrue(trip.getNodes().containsAll(Arrays.asList("A", "B", "C")));
    }

    @Test
    public void oneTransferSwitchesCorridorAtTheSharedStop() {
        // no single corridor runs A to E on a Monday, so the graph search takes over
        assertNull(RoomDirectRouteEngine.searchDirectRoute(db, node("A"), node("E"), MONDAY_10));
        // The only Monday route from A to E runs along corridor 1 to C and then corridor 2.
        List<String> path = shortestPath("A", "E", MONDAY_10);
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), path);

        // One step per stop on the path is produced, so indexes 0 to 4 are A to E, and labelRoute
        // then fills in the sign text of each step.
        List<BWResultValues2> steps = RouteInfoPopulator.markMultiRoute(context, path, MONDAY_10);
        RouteSignLabeler.labelRoute(db, context, steps);

        assertEquals("1", steps.get(0).getBelongsTo());
        assertEquals("From A take 1", steps.get(0).getLabel());
        // Step 2 is C, the stop shared by both corridors, where the switch is labelled.
        assertEquals("Switch to 2 at C", steps.get(2).getLabel());
        assertEquals("2", steps.get(3).getBelongsTo());
        assertEquals("Get off at E", steps.get(4).getLabel());
    }

    @Test
    public void altCorridorRunsOnlyOnItsDaysAndHours() {
        // On Saturday at 07:00 corridor 3A runs and joins A to E with no stop between, so the trip
        // has two nodes.
        Subroute saturdayMorning = RoomDirectRouteEngine.searchDirectRoute(db, node("A"), node("E"), SATURDAY_07);
        assertNotNull(saturdayMorning);
        assertEquals("3A", saturdayMorning.getName());
        assertEquals(2, saturdayMorning.getNodes().size());

        // same day, outside 06:00-09:00
        assertNull(RoomDirectRouteEngine.searchDirectRoute(db, node("A"), node("E"), SATURDAY_10));
        // inside the hours, but a weekday
        assertNull(RoomDirectRouteEngine.searchDirectRoute(db, node("A"), node("E"), MONDAY_10.withHour(7)));

        // the graph built for a weekend day has the alt edge A-E; the one for a Monday has not
        assertEquals(Arrays.asList("A", "E"), shortestPath("A", "E", SATURDAY_07));
        // both stops have more than one corridor, and the last one has no stop after it to decide
        assertEquals(2, RouteInfoPopulator.markMultiRoute(context, Arrays.asList("A", "E"), SATURDAY_07).size());
        // On a Monday there is no A-E edge, so the path is A, B, C, D, E, five names.
        assertEquals(5, shortestPath("A", "E", MONDAY_10).size());
    }

    @Test
    public void missingDistanceIsComputedFromCoordinatesAndStored() {
        Location a = node("A").getLocation();
        Location b = node("B").getLocation();
        // A and B differ by 0.01 degrees of latitude only, about 1.1 km apart.
        float expected = a.distanceTo(b);
        // No distance is stored for the pair beforehand, so the weight has to be computed from
        // coordinates.
        assertNull(storedDistance("A", "B"));

        double weight = RoomDirectRouteEngine.computeRouteWeight(db, Arrays.asList("A", "B"));

        // A tolerance of 0.5 metres allows for the float distance and the double weight.
        assertEquals(expected, weight, 0.5);
        Float stored = storedDistance("A", "B");
        assertNotNull(stored);
        assertEquals(expected, stored, 0.5);
    }

    /**
     * Reads the cached distance for one ordered pair of stop names, or null when no row holds it.
     */
    private Float storedDistance(String origin, String dest) {
        Cursor cursor = db.query("SELECT distance FROM bw_node_distance WHERE origin = ? AND dest = ?",
                new Object[]{origin, dest});
        try {
            return cursor.moveToFirst() ? cursor.getFloat(0) : null;
        } finally {
            cursor.close();
        }
    }
}
