package net.quamevel.transroute.routing.steps;

import java.util.List;

/**
 * One named bus route with its info line and its stop names in riding order. The list is stored
 * as given, not copied.
 */
public class Route {
    private String name;
    private String info;
    private List<String> stops;

    public Route(String name, String info, List<String> stops) {
        this.name = name;
        this.info = info;
        this.stops = stops;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public List<String> getStops() {
        return stops;
    }
}
