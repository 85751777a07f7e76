package net.pelnonor.komutta.busway.graph;

import java.util.HashMap;

/**
 * Per-search cache of corridor names already judged running or not at the stored time. Both the
 * key and the value are the corridor name.
 */
public class OperationalConstraints {
    private org.b.a.g now;
    private HashMap<String, String> constrainedOwners, okOwners;
    private org.b.a.b.b timeFormat;

    public OperationalConstraints(org.b.a.g now) {
        this.now = now;
        this.constrainedOwners = new HashMap<>();
        this.okOwners = new HashMap<>();
        this.timeFormat = org.b.a.b.b.a("HH:mm");
    }

    public String getConstrainedOwner(String key) {
        return constrainedOwners.get(key);
    }

    public org.b.a.g getNow() {
        return now;
    }

    public void putConstrainedOwner(String key, String owner) {
        constrainedOwners.put(key, owner);
    }

    public String getOkOwner(String key) {
        return okOwners.get(key);
    }

    public org.b.a.b.b getTimeFormat() {
        return timeFormat;
    }

    public void putOkOwner(String key, String corridorName) {
        okOwners.put(key, corridorName);
    }
}
