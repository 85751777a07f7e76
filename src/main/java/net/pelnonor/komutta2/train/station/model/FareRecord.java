package net.pelnonor.komutta2.train.station.model;

/**
 * Fare from a start station to a destination, as returned by findRoute. fare is a whole-number
 * amount.
 */
public class FareRecord {
    private int id;
    private String name;
    private String code;
    private int fare;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getFare() {
        return fare;
    }
}
