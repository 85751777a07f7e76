/*
 * Mutable row of a computed timetable, holding its order, time, destination, delay and an active
 * flag. Fields stay at 0, null or false until the setters fill them.
 */
package net.pelnonor.komutta2.train.timetable;

public class TimetableEntry {

    private int order;

    private int time;

    private String destination;

    private int delay;

    private boolean active;

    public int getTime() {
        return time;
    }

    public void setOrder(int order) {

        this.order = order;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDestination() {
        return destination;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isActive() {
        return active;
    }
}
