package net.pelnonor.komutta2.busway.model;

/**
 * Distance is a float, so amounts are binary approximations. The id can only be read through
 * this class.
 */
public class FareInfo {
    private int id;
    private String origin;
    private String dest;
    private float distance;

    public int getId() {
        return id;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getDest() {
        return dest;
    }

    public float getDistance() {
        return distance;
    }
}
