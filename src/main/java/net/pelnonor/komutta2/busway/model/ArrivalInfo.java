package net.pelnonor.komutta2.busway.model;

/**
 * Plain holder for one arrival entry. Every field keeps its Java default, 0 or null, until its
 * setter runs, and no setter checks its value.
 */
public class ArrivalInfo {
    private int routeId;
    private String stopName;
    private String routeName;
    private String destination;
    private int eta;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getStopName() {
        return stopName;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public int getEta() {
        return eta;
    }
}
