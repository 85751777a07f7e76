/*
 * Mutable row object for the train_station table. TrainStationDaoImpl binds each field to a column
 * and rebuilds objects from cursor rows through the setters.
 */
package net.pelnonor.komutta2.train.station.model;

public class TrainStation {
    /**
     * An id of 0 is stored as NULL by the DAO's insert, through nullif.
     */
    private int id;
    private String name;
    /**
     * Coordinates are kept as text and bound with bindString, and a null value is stored as SQL
     * NULL.
     */
    private String longitude;
    private String latitude;
    /**
     * Compared with the d_type column by the DAO's line queries.
     */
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


    public void setDType(int DType) {
        this.dType = DType;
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
