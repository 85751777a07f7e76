package net.pelnonor.komutta2.train.fare.model;

/**
 * Station row fields plus a label. All fields are public and mutable.
 */
public class FareRow {
    public int id;
    public String name;
    public String longitude;
    public String latitude;
    public int dType;
    public String label;
}
