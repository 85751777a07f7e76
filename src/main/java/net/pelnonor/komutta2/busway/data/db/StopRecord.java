package net.pelnonor.komutta2.busway.data.db;

/**
 * Record of one stop with public fields. Nothing here validates the corridor name, color or route type.
 */
public class StopRecord {
    public String corridorName;
    public String color;
    public int routeType;
}
