package net.pelnonor.komutta2.busway.model;

/**
 * Plain holder for one busway node row. Every field keeps its Java default, 0 or null, until its
 * setter runs, and no setter checks its value.
 */
public class ArrivalInfo {
    private int id;
    private String name;
    private String longitude;
    private String latitude;
    private int dType;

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

    public void setDType(int dType) {
        this.dType = dType;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getDType() {
        return dType;
    }
}
