/*
 * Runs RouteFinder on named stops of the shipped data and compares its results as ordered lists of
 * stop names. Setup reinstalls that data through ShippedBusway, which also drops the old
 * BuswayDataManager singleton. The tests cover one corridor in both directions, a transfer at a
 * shared stop, and a transfer over a walkway with the step codes RouteBuilder gives. They also
 * cover an unknown stop and which routes serve two stops in a given order.
 */
package net.pelnonor.komutta.busway.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.pelnonor.komutta.busway.ShippedBusway;
import net.pelnonor.komutta.busway.model.BWResultValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quamevel.transroute.routing.graph.node.Stop;

/**
 * The older transroute engine behind BuswayDataManager on the shipped Jakarta corridors.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {

    private RouteFinder finder;

    @Before
    public void setUp() throws Exception {
        ShippedBusway.install();
        // Fetched after install, so getInstance builds a new manager over the freshly installed
        // data rather than one left by another test.
        finder = BuswayDataManager.getInstance().getRouteFinder();
    }

    private static List<String> names(List<Stop> stops) {
        List<String> names = new ArrayList<>();
        for (Stop stop : stops) names.add(stop.getName());
        return names;
    }

    @Test
    public void aTripOnOneCorridorFollowsItsDirection() {
        RouteResult north = finder.findRoute("Blok M", "Kota");
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Bundaran HI", "Monas", "Harmoni", "Kota"),
                names(north.getStops()));
        // The summary counts hops, not names: seven stops give "6 stops", and an empty result
        // gives "0 stops".
        assertEquals("6 stops", north.getSummary());
        assertEquals(Arrays.asList("Kota", "Harmoni", "Monas", "Bundaran HI", "Dukuh Atas 1", "Bundaran Senayan", "Blok M"),
                names(finder.findRoute("Kota", "Blok M").getStops()));
    }

    @Test
    public void aTransferAtASharedStop() {
        RouteResult result = finder.findRoute("Pulo Gadung", "Blok M");
        assertEquals(Arrays.asList("Pulo Gadung", "Cempaka Timur", "Senen", "Monas", "Bundaran HI", "Dukuh Atas 1",
                "Bundaran Senayan", "Blok M"), names(result.getStops()));
    }

    @Test
    public void aTransferOverTheWalkwayAndItsSteps() {
        RouteResult result = finder.findRoute("Blok M", "Kuningan Timur");
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Dukuh Atas 2", "Kuningan Timur"),
                names(result.getStops()));

        List<String> steps = new ArrayList<>();
        for (BWResultValues step : RouteBuilder.buildRoute(result.getStops(), false)) {
            // Each step prints as its code and message; the walk step sits between leaving the
            // first corridor and switching to the second.
            steps.add(step.getCode() + " " + step.getMsg());
        }
        assertEquals(Arrays.asList(
                "1001 From Blok M take Koridor 1",
                "1005 Get off at Dukuh Atas 1 then walk to Dukuh Atas 2",
                "1003 Switch to Koridor 6 at Dukuh Atas 2",
                "1002 Get off at Kuningan Timur"), steps);
    }

    @Test
    public void anUnknownStopHasNoRoute() {
        RouteResult result = finder.findRoute("Blok M", "Nowhere");
        // An unknown name yields an empty stop list rather than null or an exception.
        assertTrue(result.getStops().isEmpty());
        assertEquals("0 stops", result.getSummary());
    }

    @Test
    public void alternativeRoutesServeBothStopsInOrder() {
        assertEquals(Arrays.asList("Koridor 6A"), finder.findRouteNames("Ragunan", "Monas"));
        // Koridor 6A serves Ragunan before Monas, so the reversed order finds no route at all.
        assertTrue(finder.findRouteNames("Monas", "Ragunan").isEmpty());
    }
}
