/*
 * Declares the stop queries over AngkotStop, each returned as LiveData for callers to observe:
 * lookups by name, by name with route number, and by type or operator value. Inserts come from
 * Insertable.
 */
package net.pelnonor.komutta2.angkot.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class AngkotQueryDao implements Insertable<AngkotStop> {

  public abstract LiveData<List<AngkotStop>> findByName(String name);

  public abstract LiveData<AngkotStop> findOneByNameAndRoute(String name, String routeNo);

  public abstract LiveData<List<AngkotStop>> findAllByNameAndRoute(String name, String routeNo);

  public abstract LiveData<List<AngkotStop>> findAllByType(int type);

  public abstract LiveData<List<AngkotStop>> findByType(int operator);

  public abstract LiveData<List<AngkotStop>> findByNameAndType(String query, int operator);

}
