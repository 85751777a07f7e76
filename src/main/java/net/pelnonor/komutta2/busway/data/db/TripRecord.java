package net.pelnonor.komutta2.busway.data.db;

/**
 * Mutable record with public fields. They start at 0 or null and nothing validates them.
 */
public class TripRecord {
    public long departureTime;
    public int sequence;
    public int durationMinutes;
    public String operator;
    public String origin;
    public String destination;
}
