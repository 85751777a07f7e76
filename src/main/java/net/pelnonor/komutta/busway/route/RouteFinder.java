/*
 * Plans trips between named stops over a graph loaded from the database. The constructor pulls
 * stops, corridors, transit links and named routes from a RouteGraphBuilder, plus a corridor-level
 * RouteGraph. findRoute first asks a SearchEngine over that corridor graph for a sequence of
 * corridors. expandPath then turns the sequence into concrete stops leg by leg, using findNextStop
 * to choose where to leave each corridor. findRouteNames answers separately, from the named
 * routes, by checking stop order.
 */
package net.pelnonor.komutta.busway.route;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quamevel.transroute.routing.graph.RouteNetwork;
import net.quamevel.transroute.routing.graph.node.Line;
import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.steps.Route;
import net.pelnonor.komutta.busway.routing.search.SearchEngine;

public class RouteFinder {

    /**
     * Maps a corridor name to its network of stops; expandPath searches inside one of these on
     * each leg.
     */
    private Map<String, RouteNetwork> corridors;
    private Map<String, Stop> nodes;
    /**
     * Nodes of the corridor-level graph, keyed by corridor name; routeIndex searches these, and
     * findRoute skips corridors that are absent from it.
     */
    private Map<String, Stop> mainNodes;
    private SearchEngine routeIndex;
    private List<String> stopNames = new ArrayList<>();
    private Map<String, List<Line>> transitsByKoridor;
    private Map<String, Route> routesByName;

    public RouteFinder() {

        final RouteGraphBuilder builder = new RouteGraphBuilder();
        corridors = builder.getCorridors();
        nodes = builder.getNodes();

        final RouteGraph mainRoutes = new RouteGraph();
        mainNodes = mainRoutes.getNodes();
        Log.d("Main Graph", "RouteEngine: " + mainNodes);

        routeIndex = new SearchEngine(mainNodes);
        stopNames = builder.getStopNames();
        transitsByKoridor = builder.getTransits();
        routesByName = builder.getRoutes();
    }


    /**
     * Each element of stopList is a corridor node whose name picks the corridor to walk. Each leg
     * runs from current to a target inside that corridor: the destination on the last leg,
     * otherwise the exit found by findNextStop. Any leg without a path empties the whole result.
     */
    private List<Stop> expandPath(List<Stop> stopList, Stop from, Stop to) {

        final int routeCount = stopList.size();

        List<Stop> expandedList = new ArrayList<>();
        List<Stop> paths;

        Stop nextStop;
        String stopName;
        Stop current = from;

        for ( int idx = 0; idx < routeCount; idx++ ) {

            // 1. Find corridor name of current selection
            stopName = stopList.get(idx).getName();
            // 2. Get stops for current corridor; a corridor not loaded gives no way through
            if (corridors.get(stopName) == null) return new ArrayList<>();
            final Map<String, Stop> corridor = corridors.get(stopName).getStops();
            // 3. Initialize searcher for current corridor
            final SearchEngine subSearch = new SearchEngine(corridor);
            // 4. Set next stop
            if (idx == routeCount - 1 || stopList.get(idx).getName().equals(
                    stopList.get(idx + 1).getName())) {
                nextStop = to;
            } else {
                nextStop = findNextStop(corridor, stopList.get(idx).getName(),
                        stopList.get(idx + 1).getName(), current);
                if ( nextStop == null )
                    return new ArrayList<>();
            }
            paths = new ArrayList<>();

            if ( nextStop.isLinked() ) {

                // A linked exit is a transit Line: walk to its end on this corridor, then resume
                // from its other end, which lies on the next corridor.
                final Line nextTransit = (Line) nextStop;
                final Stop transitStop = nextTransit.findStopOnRoute(stopName);
                paths = subSearch.findPath(current, transitStop);
                // An unreachable leg means no way at all.
                if ( paths.isEmpty() ) return new ArrayList<>();
                // Legs meet at a shared stop: if the list ends with the same Stop object C and
                // this leg is [C, D], C is dropped so only D is added.
                if ( expandedList.size() > 0
                        && expandedList.get(expandedList.size() - 1) == paths.get(0) )
                    paths.remove(0);
                expandedList.addAll(paths);
                current = nextTransit.otherEnd(transitStop);

            } else {

                paths = subSearch.findPath(current, nextStop);
                if ( paths.isEmpty() ) return new ArrayList<>();
                if ( expandedList.size() > 0
                        && expandedList.get(expandedList.size() - 1) == paths.get(0) )
                    paths.remove(0);
                expandedList.addAll(paths);
                current = nextStop;
            }
        }
        return expandedList;
    }


    /**
     * Prefers a stop this corridor shares with nextCorridor, taking the one with the fewest path
     * nodes from current. Unreachable stops give an empty path and are skipped, and on a tie the
     * first found in key order stays. With no shared stop, the first transit Line listed for this
     * corridor that reaches nextCorridor is used, so list order in RouteGraphBuilder decides. A
     * null result means there is no way across.
     */
    private Stop findNextStop(Map<String, Stop> corridor, String corridorName,
                              String nextCorridor, Stop current) {

        final Set<String> keys = corridor.keySet();
        final SearchEngine search = new SearchEngine(corridor);
        int nodeCount;
        int shortestRoute = Integer.MAX_VALUE;
        Stop nextStop = null;

        for (String name : keys) {

            Stop n = corridor.get(name);

            if (n.getRouteNames().contains(nextCorridor)) {
                List<Stop> search_path = search.findPath(current, n);
                nodeCount = search_path.size();
                if (nodeCount > 0 && nodeCount < shortestRoute) {
                    nextStop = n;
                    shortestRoute = nodeCount;
                }
            }
        }

        if ( nextStop != null ) {
            return nextStop;
        }

        // find a transit route
        final List<Line> transits = transitsByKoridor.get(corridorName);
        if ( transits != null ) {
            for ( Line t : transits ) {
                if ( t.findStopOnRoute(nextCorridor) != null ) {
                    nextStop = t;
                    break;
                }
            }
            if ( nextStop != null ) {
                return nextStop;
            }
        }
        return null;
    }


    /**
     * indexOf uses first occurrences. With stops [X, Y, Z], X to Z gives 0 < 2, which is true; Z
     * to X is false. A missing destination is also false, because its -1 is never above a valid
     * originStop.
     */
    private boolean servesInOrder(Route r, String origin, String destination) {

        final List<String> stops = r.getStops();
        int originStop = stops.indexOf(origin);
        int destStop = stops.indexOf(destination);

        return (originStop != -1 && originStop < destStop);
    }


    public List<String> getStopNames() {
        return stopNames;
    }


    /**
     * Tries every pairing of a non-transit corridor at the origin with one at the destination, and
     * keeps the shortest non-empty expansion; an earlier pairing wins ties.
     */
    public RouteResult findRoute(String origin, String destination) {

        final Stop nodeA = nodes.get(origin);
        final Stop nodeB = nodes.get(destination);
        // An unknown stop name finds no route.
        if ( nodeA == null || nodeB == null ) return new RouteResult("0 stops", new ArrayList<Stop>());

        final Set<String> aCorridors = nodeA.getRouteNames();
        final Set<String> bCorridors = nodeB.getRouteNames();

        List<Stop> expandedList = new ArrayList<>();
        int shortestRoute = Integer.MAX_VALUE;
        int nodeCount;

        for ( String aRoute : aCorridors ) {
            // Jangan cari transit di awal
            if ( aRoute.endsWith("Transit") )
                continue;
            for ( String bRoute : bCorridors ) {
                // Jangan cari transit di akhir
                if ( bRoute.endsWith("Transit") )
                    continue;
                // Only corridors of the corridor-level graph can be planned through.
                if ( !mainNodes.containsKey(aRoute) || !mainNodes.containsKey(bRoute) )
                    continue;
                final List<Stop> pList = expandPath(routeIndex.findRoute(
                        aRoute, bRoute), nodeA, nodeB);
                nodeCount = pList.size();
                if ( nodeCount > 0 && nodeCount < shortestRoute ) {
                    expandedList = pList;
                    shortestRoute = nodeCount;
                }
            }
        }

        // Counts hops, not stops visited: a 5-stop list reads "4 stops". With no route found the
        // list is empty and this reads "0 stops".
        final String summary = Math.max(0, expandedList.size() - 1) + " stops";
        return new RouteResult(summary, expandedList);
    }


    /**
     * Returns the names of loaded routes that pass origin before destination; routesByName is a
     * HashMap, so the order is not fixed.
     */
    public List<String> findRouteNames(String origin, String destination) {

        List<String> foundRoutes = new ArrayList<>();

        for ( String routeName : routesByName.keySet() ) {
            final Route r = routesByName.get(routeName);
            if ( servesInOrder(r, origin, destination) ) {
                foundRoutes.add(r.getName());
            }
        }
        return foundRoutes;
    }


    /**
     * Returns the builder's own map, so changes made through it are seen by findRouteNames.
     */
    public Map<String, Route> getRoutes() {
        return routesByName;
    }


}
