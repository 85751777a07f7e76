/*
 * Each test installs the shipped city data through ShippedBusway and forces the shared GraphEngine
 * instance to rebuild. Without that, a graph cached by an earlier test, built from other data or
 * for another day, would be reused. Every call passes the same fixed Monday-noon time so the day
 * and hour rules pick the same corridors on every run. The path test cross-checks two measures of
 * one route: summed edge weights in the graph and summed stop distances from DirectRouteEngine.
 */
package net.pelnonor.komutta.busway.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import net.pelnonor.komutta.busway.ShippedBusway;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.database.DatabaseManager;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The busway search on the shipped Jakarta corridors: the weighted corridor graph with its
 * shortest path, the daily rebuild, and the direct search along one corridor.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphEngineTest {

    /**
     * A fixed weekday at noon, so day and hour rules don't depend on when the test runs.
     */
    private static final LocalDateTime MONDAY_NOON = LocalDateTime.of(2026, 12, 14, 12, 0);

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ShippedBusway.install();
        // INSTANCE is a singleton that keeps its graph between calls, so it must be rebuilt after
        // the data is reinstalled.
        GraphEngine.INSTANCE.forceRebuild();
    }

    /**
     * Turns an edge path into stop names: the source of the first edge, then each edge's target,
     * so n edges give n + 1 names. An empty path would throw at get(0).
     */
    private static List<String> stops(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph,
                                      List<DefaultWeightedEdge> path) {
        List<String> names = new ArrayList<>();
        names.add(graph.getEdgeSource(path.get(0)));
        for (DefaultWeightedEdge edge : path) {
            names.add(graph.getEdgeTarget(edge));
        }
        return names;
    }

    @Test
    public void aTransferTakesTheWalkwayBetweenCorridors() {
        SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph =
                GraphEngine.INSTANCE.getGraph(context, MONDAY_NOON);
        List<DefaultWeightedEdge> path = GraphEngine.INSTANCE.useDijkstra(graph, "Blok M", "Kuningan Timur");

        // Koridor 1 to Dukuh Atas 1, the Koridor 1-6 Transit walkway, then Koridor 6 southbound
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Dukuh Atas 2", "Kuningan Timur"),
                stops(graph, path));
        // metres from bw_node_distance
        assertEquals(1816.6, graph.getEdgeWeight(graph.getEdge("Blok M", "Bundaran Senayan")), 0.01);
        // The graph's summed weights and DirectRouteEngine's summed distances over the same five
        // stops must agree within 0.01 metres.
        assertEquals(RouteStatHelper.sumWeights(graph, path),
                DirectRouteEngine.sumDistances(stops(graph, path), context), 0.01);
    }

    @Test
    public void theGraphIsRebuiltOnTheNextDayOnly() {
        SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> monday =
                GraphEngine.INSTANCE.getGraph(context, MONDAY_NOON);
        // assertSame checks identity: a later hour on the same day returns the cached graph, and
        // the next morning builds a new one.
        assertSame(monday, GraphEngine.INSTANCE.getGraph(context, MONDAY_NOON.withHour(23)));
        assertNotSame(monday, GraphEngine.INSTANCE.getGraph(context, MONDAY_NOON.plusDays(1).withHour(6)));
    }

    @Test
    public void aDirectTripStaysOnOneCorridorInItsDirection() {
        NodeDao nodes = DatabaseManager.getInstance(context).getNodeDao();
        RouteDao routes = DatabaseManager.getInstance(context).getRouteDao();

        Subroute north = DirectRouteEngine.searchDirectRoute(nodes.findByName("Blok M"),
                nodes.findByName("Monas"), routes, MONDAY_NOON);
        assertEquals("Koridor 1", north.getName());
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Bundaran HI", "Monas"),
                north.getNodes());

        // The southbound trip lists its stops in riding order, reversed from the northbound one.
        Subroute south = DirectRouteEngine.searchDirectRoute(nodes.findByName("Harmoni"),
                nodes.findByName("Dukuh Atas 1"), routes, MONDAY_NOON);
        assertEquals(Arrays.asList("Harmoni", "Monas", "Bundaran HI", "Dukuh Atas 1"), south.getNodes());

        // no single corridor runs from Blok M to Kuningan Timur
        assertNull(DirectRouteEngine.searchDirectRoute(nodes.findByName("Blok M"),
                nodes.findByName("Kuningan Timur"), routes, MONDAY_NOON));
    }
}
