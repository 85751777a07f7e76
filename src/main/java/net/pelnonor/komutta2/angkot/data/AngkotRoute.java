package net.pelnonor.komutta2.angkot.data;

/**
 * Plain holder for one route row. Every field is set one by one through its setter, so any field
 * never set stays null, or 0 for routeId and kind.
 */
public class AngkotRoute {
    private int routeId;

    private String name;

    private String origin;

    private String destination;

    private int kind;


    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public int getKind() { return kind; }
}
