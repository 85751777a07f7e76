/*
 * Records one call at a stop, with a boarding flag and a sequence number. The two-argument
 * constructor sets the sequence number to 1.
 */
package net.quamevel.transroute.routing.graph.node;

public class Visit {
    private Stop stop;
    private boolean boarding;
    private int sequence;

    public Visit(Stop stop, boolean boarding) {
        this(stop, boarding, 1);
    }

    public Visit(Stop stop, boolean boarding, int sequence) {
        this.stop = stop;
        this.boarding = boarding;
        this.sequence = sequence;
    }

    public Stop getStop() {
        return stop;
    }

    public boolean isBoarding() {
        return boarding;
    }
}
