package net.pelnonor.komutta2.train.fare.model;

/**
 * Input to fare calculation: a station and its schedule time.
 */
public class StationEntry {
    public int id;
    public String name;
    public int time;
}
