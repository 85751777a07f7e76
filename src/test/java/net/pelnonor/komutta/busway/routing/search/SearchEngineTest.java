package net.pelnonor.komutta.busway.routing.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.graph.node.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fewest-hops search over stops linked one way: A to B to C to D, a shortcut B to D, and E
 * reached from nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    private final Map<String, Stop> stops = new HashMap<>();

    private Stop stop(String name) {
        Stop stop = stops.get(name);
        if (stop == null) {
            stop = new Stop(name);
            stops.put(name, stop);
        }
        return stop;
    }

    private void link(String from, String to) {
        stop(from).addVisit(new Visit(stop(to), true));
    }

    private List<String> path(String from, String to) {
        List<String> names = new ArrayList<>();
        for (Stop stop : new SearchEngine(stops).findRoute(from, to)) {
            names.add(stop.getName());
        }
        return names;
    }

    @Test
    public void fewestHopsAlongTheLinks() {
        link("A", "B");
        link("B", "C");
        link("C", "D");
        link("B", "D");
        stop("E");

        assertEquals(Arrays.asList("A", "B", "D"), path("A", "D"));
        assertEquals(Arrays.asList("A", "B", "C"), path("A", "C"));
        assertEquals(Arrays.asList("B"), path("B", "B"));
        // links run one way only, and E is linked from nowhere
        assertTrue(path("D", "A").isEmpty());
        assertTrue(path("A", "E").isEmpty());
    }

    @Test
    public void stopsOutsideTheSearchedMapAreNotUsed() {
        link("A", "B");
        link("B", "C");
        link("A", "X");
        link("X", "C");
        // X is linked but not part of this map
        Map<String, Stop> withoutX = new HashMap<>(stops);
        withoutX.remove("X");
        List<String> names = new ArrayList<>();
        for (Stop stop : new SearchEngine(withoutX).findRoute("A", "C")) {
            names.add(stop.getName());
        }
        assertEquals(Arrays.asList("A", "B", "C"), names);
    }
}
