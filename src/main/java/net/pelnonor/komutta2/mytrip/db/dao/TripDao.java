package net.pelnonor.komutta2.mytrip.db.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.mytrip.db.trip.Trip;

/**
 * Trip rows are running when is_running is nonzero; getRunningTripLive emits null when none is.
 */
public abstract class TripDao implements Insertable<Trip> {
    // Returns the trip that is currently running, or null when none is.
    public abstract Trip getRunningTrip();

    public abstract LiveData<Trip> getRunningTripLive();
}
