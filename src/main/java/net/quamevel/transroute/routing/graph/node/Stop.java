/*
 * Represents a named stop, with the route names that serve it and the visits made to it. Both are
 * kept in hash sets, so a repeated route name or the same Visit object is stored once.
 */
package net.quamevel.transroute.routing.graph.node;

import java.util.HashSet;
import java.util.Set;

public class Stop {
    protected Set<Visit> visits;
    protected Set<String> routeNames;
    protected boolean linked;
    protected String name;

    public Stop(String name) {
        visits = new HashSet<Visit>();
        routeNames = new HashSet<String>();
        linked = false;
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void addRoute(String name) {
        routeNames.add(name);
    }

    public void addVisit(Visit v) {
        visits.add(v);
    }

    /**
     * Returns the set itself, so additions made by callers show up here.
     */
    public Set<Visit> getVisits() {
        return visits;
    }

    public boolean servesRoute(String name) {
        return routeNames.contains(name);
    }

    public Set<String> getRouteNames() {
        return routeNames;
    }

    /**
     * False unless a subclass sets it; Line sets it in its constructor.
     */
    public boolean isLinked() {
        return linked;
    }
}
