/*
 * Exposes trip data from MyTripDatabase as LiveData by passing calls straight to its DAOs:
 * getAllTrips returns the trip DAO's running-trip query, and getRoutesForTrip returns the route
 * points stored for one trip id.
 */
package net.pelnonor.komutta2.mytrip.repository;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.mytrip.db.MyTripDatabase;
import net.pelnonor.komutta2.mytrip.db.trip.Trip;
import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;

public class TripRepository {
    private DiskExecutor favoriteDao;
    private MyTripDatabase database;


    public TripRepository(MyTripDatabase database, DiskExecutor favoriteDao) {
        this.favoriteDao = favoriteDao;
        this.database = database;
    }

    public LiveData<Trip> getAllTrips() {
        return database.tripDao().getRunningTripLive();
    }

    public LiveData<List<TripPoint>> getRoutesForTrip(int tripId) {
        return database.routeDao().getRoutePointsLive(tripId);
    }
}
