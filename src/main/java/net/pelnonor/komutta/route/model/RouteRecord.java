package net.pelnonor.komutta.route.model;

import java.util.ArrayList;

import net.pelnonor.komutta.model.RouteNode;

/**
 * A route that can be drawn on a map: its name, a type shown as marker snippet, a colour string
 * ("#RRGGBB") for its polyline and its nodes in map order. Train lines extend it.
 */
public class RouteRecord {

    protected String name;
    protected String type;
    protected String color;
    protected ArrayList<RouteNode> routeNodes = new ArrayList<>();

    public RouteRecord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<RouteNode> getRouteNodes() {
        return routeNodes;
    }

    public void setRouteNodes(ArrayList<RouteNode> routeNodes) {
        this.routeNodes = routeNodes;
    }
}
