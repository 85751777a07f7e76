/*
 * Declares inserts of AngkotRoute2 rows and a direct, non-LiveData lookup of the stops for one
 * trayek id and direction.
 */
package net.pelnonor.komutta2.angkot.dao;

import java.util.List;

import net.pelnonor.komutta2.angkot.data.AngkotRoute2;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class RouteDao implements Insertable<AngkotRoute2> {

  public abstract List<RouteStop> findRoutes(long trayekId, int direction);
}
