/*
 * Caches, for one fixed moment, which corridor names have already passed or failed the operating
 * days and hours check, together with that moment and an HH:mm formatter. RouteInfoPopulator
 * creates one instance per markMultiRoute call and consults both maps before checking a corridor,
 * so each name is checked at most once per instance.
 */
package net.pelnonor.komutta.busway.graph;

import java.util.HashMap;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class OperationalConstraints {
    private LocalDateTime now;
    /**
     * Both maps are keyed and valued by corridor name, and callers only test whether a key is
     * present.
     */
    private HashMap<String, String> constrainedOwners, okOwners;
    private DateTimeFormatter timeFormat;

    public OperationalConstraints(LocalDateTime now) {
        this.now = now;
        this.constrainedOwners = new HashMap<>();
        this.okOwners = new HashMap<>();
        this.timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    }

    public String getConstrainedOwner(String key) {
        return constrainedOwners.get(key);
    }

    public LocalDateTime getNow() {
        return now;
    }

    public void putConstrainedOwner(String key, String owner) {
        constrainedOwners.put(key, owner);
    }

    public String getOkOwner(String key) {
        return okOwners.get(key);
    }

    public DateTimeFormatter getTimeFormat() {
        return timeFormat;
    }

    public void putOkOwner(String key, String corridorName) {
        okOwners.put(key, corridorName);
    }
}
