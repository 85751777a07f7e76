package net.pelnonor.komutta2.train.fare.model;

/**
 * Input to fare calculation. type is copied into the entry's time field.
 */
public class StationEntry {
    public int id;
    public String name;
    public int type;
}
