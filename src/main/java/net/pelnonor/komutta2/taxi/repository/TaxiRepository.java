/*
 * Each method hands its request straight to a DAO taken from AppDatabase and returns that DAO's
 * LiveData unchanged. Callers therefore observe results as they arrive instead of receiving them
 * synchronously.
 */
package net.pelnonor.komutta2.taxi.repository;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.summary.TaxiSummary;

public class TaxiRepository {
  private final AppDatabase database;
  private final DiskExecutor dbHelper;

  public TaxiRepository(AppDatabase database, DiskExecutor dbHelper) {
    this.dbHelper = dbHelper;
    this.database = database;
  }

  public LiveData<List<String>> loadTaxiNames() {
    return database.getTaxiDao().getAllTaxiNames();
  }

  public LiveData<List<TaxiDetail>> loadTaxis(final int taxiId) {
    return database.getTaxiPhoneDao().getPhonesForTaxi(taxiId);
  }

  /**
   * Lookup by name; the select screen uses it to turn a tapped name into the id it passes on.
   */
  public LiveData<TaxiSummary> loadTaxi(final String taxiName) {
    return database.getTaxiDao().getTaxiByName(taxiName);
  }
}
