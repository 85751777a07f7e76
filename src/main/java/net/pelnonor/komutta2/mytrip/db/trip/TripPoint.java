/*
 * Room entity for one recorded position of a trip. It is linked to its Trip row by tripId through
 * a foreign key on Trip.id. Coordinates and time are kept as strings, and order numbers the points
 * within one trip.
 */
package net.pelnonor.komutta2.mytrip.db.trip;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;

/**
 * Trip Point - coordinate at a given time
 */

@Entity(foreignKeys = @ForeignKey(entity = Trip.class, parentColumns = "id",
        childColumns = "tripId"))
public class TripPoint {

    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * This must match an existing Trip id when inserted, or the foreign key constraint fails the
     * insert.
     */
    private int tripId;

    /**
     * These are stored from String.valueOf of a double, so readers parse them back with
     * Double.valueOf.
     */
    private String latitude;
    private String longitude;
    private String time;
    /**
     * ORDER is an SQL keyword, so the column is named order_no instead.
     */
    @ColumnInfo(name = "order_no")
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public int getOrder() {
        return order;
    }
}
