/*
 * Models a link between two stops as a Stop subclass that is flagged as linked.
 */
package net.quamevel.transroute.routing.graph.node;

public class Line extends Stop {
    private Stop start;
    private Stop end;

    public Line(String name, Stop start, Stop end) {
        super(name);
        this.start = start;
        this.end = end;
        linked = true;
    }

    /**
     * The ends are compared by name. Any stop whose name differs from start gets start back, even
     * a stop that is neither end.
     */
    public Stop otherEnd(Stop from) {
        return start.getName().equals(from.getName()) ? end : start;
    }

    /**
     * Returns the first end that serves the named route, checking start before end, or null when
     * neither end serves it.
     */
    public Stop findStopOnRoute(String name) {
        if (start.getRouteNames().contains(name)) {
            return start;
        }
        if (end.getRouteNames().contains(name)) {
            return end;
        }
        return null;
    }
}
