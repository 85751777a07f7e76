package net.pelnonor.komutta2.train.fare.model;

/**
 * Schedule row fields plus the line name. All fields are public and mutable.
 */
public class FareRow {
    public int id;
    public String trainNo;
    public String trainType;
    public String stationName;
    public int lineId;
    public String lineName;
}
