package net.pelnonor.komutta2.mytrip.db.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;

import java.util.List;

/**
 * Route points belong to a trip by trip_id; map_order orders them.
 */
public abstract class RouteDao implements Insertable<TripPoint> {
    // Returns the route point with the highest map order for the trip, or null.
    public abstract TripPoint getLastRoutePoint(int tripId);

    /**
     * Points of one trip, highest map_order first; empty list, never null.
     */
    public abstract LiveData<List<TripPoint>> getRoutePointsLive(int tripId);
}
