/*
 * Declares the route queries: route names by corridor and route type or by a set of route ids, a
 * route's statistics, its stops in one direction, a summary record, and the trip segments between
 * two stops over given routes. The two getRouteNames overloads return LiveData, and the other
 * lookups return their results directly. Inserting RouteStats comes from Insertable.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.busway.model.RouteStats;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.busway.data.db.StopRecord;
import net.pelnonor.komutta2.busway.data.db.TripRecord;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class BusRouteDao implements Insertable<RouteStats> {

    public abstract LiveData<List<String>> getRouteNames(int corridorNo, int routeType);

    public abstract LiveData<List<String>> getRouteNames(Integer[] routeIds);

    public abstract RouteStats getRoute(long routeId);

    public abstract List<String> getNamesByIds(Integer[] routeIds);

    public abstract List<String> getNames(Integer corridorNo, Integer corridorNo2, Integer routeType);

    public abstract List<RouteStop> getStops(long routeId, int dir);

    public abstract StopRecord getRouteSummary(long routeId);

    public abstract List<TripRecord> getSegments(Integer originStopId, Integer destinationStopId, Integer[] routeIds);
}
