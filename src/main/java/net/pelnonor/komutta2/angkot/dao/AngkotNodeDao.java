/*
 * Declares the queries on angkot nodes, both returned as LiveData: one node by exact name, and the
 * nodes linked to routes of given types.
 */
package net.pelnonor.komutta2.angkot.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.main.db.dao.Insertable;

public abstract class AngkotNodeDao implements Insertable<AngkotRoute> {

  abstract public LiveData<AngkotRoute> findByName(String name);

  abstract public LiveData<List<AngkotRoute>> findByTypes(Integer[] types);


}
