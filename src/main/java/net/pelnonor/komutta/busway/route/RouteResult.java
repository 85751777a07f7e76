/*
 * Carries one route search result: the summary text and the stop list, each returned exactly as
 * the constructor received it.
 */
package net.pelnonor.komutta.busway.route;

import java.util.List;

import net.quamevel.transroute.routing.graph.node.Stop;

public class RouteResult {

    private String summary;
    private List<Stop> stops;

    public RouteResult(String summaryIn, List<Stop> stopsIn) {
        summary = summaryIn;
        stops = stopsIn;
    }


    public String getSummary() {
        return summary;
    }


    public List<Stop> getStops() {
        return stops;
    }

}
