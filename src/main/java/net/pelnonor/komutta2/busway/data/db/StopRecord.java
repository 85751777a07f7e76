package net.pelnonor.komutta2.busway.data.db;

/**
 * Record of one stop with public fields. Nothing here validates the code, name or zone.
 */
public class StopRecord {
    public String stopCode;
    public String stopName;
    public int zoneNumber;
}
