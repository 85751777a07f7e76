/*
 * Mutable holder for one fare between a from station and a to station, with an id.
 * DefaultFareCalculator reads getFare from findRoute results and also keeps one record as a holder
 * for the last marked fare.
 */
package net.pelnonor.komutta2.train.station.model;

public class FareRecord {
    private int id;
    private String fromStation;
    private String toStation;
    private int fare;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getToStation() {
        return toStation;
    }

    public int getFare() {
        return fare;
    }
}
