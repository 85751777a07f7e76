/*
 * Holds a named set of stops keyed by stop name. addStop replaces any earlier stop that has the
 * same name, and getStops returns the map itself, so changes callers make to it change the
 * network.
 */
package net.quamevel.transroute.routing.graph;

import java.util.HashMap;
import java.util.Map;

import net.quamevel.transroute.routing.graph.node.Stop;

public class RouteNetwork {
    private String name;
    private String region;
    private Map<String, Stop> stopsByName;

    public RouteNetwork(String name, String region) {
        stopsByName = new HashMap<String, Stop>();
        this.name = name;
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public void addStop(Stop stop) {
       stopsByName.put(stop.getName(), stop);
    }

    public Map<String, Stop> getStops(){
        return stopsByName;
    }
}
