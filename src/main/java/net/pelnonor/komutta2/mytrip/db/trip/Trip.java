/*
 * Room entity for one recorded trip, stored as a table row: named start and destination, start and
 * end times as text, a point count, a distance and an active flag. Room reads and writes the
 * private fields through the getters and setters, so each persisted field needs both.
 */
package net.pelnonor.komutta2.mytrip.db.trip;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Trip Entity
 */

@Entity
public class Trip {

    /**
     * With autoGenerate, an id of 0 counts as unset on insert and SQLite assigns the next row id.
     * The service stores the returned row id with setId, so later writes of this trip replace its
     * row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String start;
    private String destination;
    /**
     * Times are plain strings. The service writes them as yyyy-MM-dd HH:mm:ss and sets endTime to
     * an empty string until the trip ends.
     */
    private String startTime;
    private String endTime;
    private int count;
    private float distance;
    /**
     * True while the trip runs: the service sets it true on start and false on end.
     */
    private boolean active;


    public int getId() {
        return id;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }

    public float getDistance() {
        return distance;
    }

    public boolean isActive() {
        return active;
    }
}
