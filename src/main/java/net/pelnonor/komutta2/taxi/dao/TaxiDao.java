/*
 * Declares the taxi table's access: insertion through Insertable, plus two queries returned as
 * LiveData, one taxi by name and all taxi names.
 */
package net.pelnonor.komutta2.taxi.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.taxi.summary.TaxiSummary;

public abstract class TaxiDao implements Insertable<TaxiSummary> {

  public abstract LiveData<TaxiSummary> getTaxiByName(String name);

  public abstract LiveData<List<String>> getAllTaxiNames();

}
