/*
 * Holds a route's name, fixed at construction, with a RouteNode list and a description set later.
 * Both stay null until set, and getNodes returns the stored list, not a copy.
 */
package net.pelnonor.komutta.route;

import java.util.ArrayList;

import net.pelnonor.komutta.model.RouteNode;

public class RouteBundle {

    private String name;
    private ArrayList<RouteNode> nodes;
    private String description;

    public RouteBundle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNodes(ArrayList<RouteNode> nodes) {
        this.nodes = nodes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<RouteNode> getNodes() {
        return nodes;
    }

    public String getDescription() {
        return description;
    }
}
