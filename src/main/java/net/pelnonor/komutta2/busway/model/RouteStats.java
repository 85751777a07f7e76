package net.pelnonor.komutta2.busway.model;

/**
 * Plain holder of per-route counts. Each int starts at 0 and is stored exactly as its setter
 * receives it. Nothing checks range or sign, so negative values pass through unchanged.
 */
public class RouteStats {
    private int weekdayTrips;
    private int saturdayTrips;
    private int sundayTrips;
    private int delayMinutes;
    private int frequency;
    private int capacity;

    public int getWeekdayTrips() {
        return weekdayTrips;
    }

    public void setWeekdayTrips(int weekdayTrips) {
        this.weekdayTrips = weekdayTrips;
    }

    public int getSaturdayTrips() {
        return saturdayTrips;
    }

    public void setSaturdayTrips(int saturdayTrips) {
        this.saturdayTrips = saturdayTrips;
    }

    public int getSundayTrips() {
        return sundayTrips;
    }

    public void setSundayTrips(int sundayTrips) {
        this.sundayTrips = sundayTrips;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    public void setDelayMinutes(int delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
