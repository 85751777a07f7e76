package net.pelnonor.komutta2.angkot.data;

/**
 * Holder for one stop row. region and name together form the route label in
 * AngkotStopSource.getRouteWithNodes, and routeId picks the nodes to load. color ends up in
 * Color.parseColor when drawn, so it must be empty, null or a colour string that method accepts.
 */
public class AngkotStop {
    private int routeId;

    private String code;

    private int order;

    private String region;

    private String name;

    private String address;

    private String color;

    private String direction;

    private String note;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() { return note; }

    public int getOrder() {
        return order;
    }
}
