/*
 * Reads the fare record for a pair of station ids straight from the fare DAO and returns it on the
 * calling thread, with no LiveData wrapping.
 */
package net.pelnonor.komutta2.train.repository;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.station.model.FareRecord;

public class RouteRepository {

    private final DiskExecutor executor;

    private final AppDatabase database;

    public RouteRepository(AppDatabase database, DiskExecutor executor) {
        this.executor = executor;
        this.database = database;
    }

    public FareRecord findRoute(String fromStationId, String destId) {
        return database.getTrainFareDao().findByStations(fromStationId, destId);
    }
}
