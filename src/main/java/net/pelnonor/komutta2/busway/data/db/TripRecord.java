/*
 * Mutable record of one trip row with public fields; nothing sets defaults or checks values.
 */
package net.pelnonor.komutta2.busway.data.db;

public class TripRecord {
    public long corridorId;
    public int mapOrder2;
    public int mapOrder1;
    public String opDays;
    public String corridorName;
    public String opHours;
}
