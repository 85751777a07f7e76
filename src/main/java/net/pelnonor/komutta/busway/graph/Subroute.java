/*
 * Pairs a corridor name with the ordered stop names ridden on it. DirectRouteEngine fills both
 * fields and compares subroutes by stop count.
 */
package net.pelnonor.komutta.busway.graph;

import java.util.List;

public class Subroute {
    private String name;
    private List<String> nodes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodes(List<String> nodes) {
        this.nodes = nodes;
    }

    public List<String> getNodes() {
        return nodes;
    }
}
