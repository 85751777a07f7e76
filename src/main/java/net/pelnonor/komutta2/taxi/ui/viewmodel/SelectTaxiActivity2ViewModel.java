/*
 * Supplies the taxi selection screen by passing straight through to a TaxiRepository opened on
 * AppDatabase.getDatabase; it keeps no state beyond that repository.
 */
package net.pelnonor.komutta2.taxi.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.taxi.summary.TaxiSummary;
import net.pelnonor.komutta2.taxi.repository.TaxiRepository;

public class SelectTaxiActivity2ViewModel extends AndroidViewModel {

  private final AppDatabase database;
  private final TaxiRepository repository;

  public SelectTaxiActivity2ViewModel(Application application) {
    super(application);
    database = AppDatabase.getDatabase(application);
    this.repository = new TaxiRepository(database, new DiskExecutor());
  }

  /**
   * Called once per tap; the screen detaches its observer after the first result arrives.
   */
  public LiveData<TaxiSummary> loadTaxi(String taxiName) {
    return repository.loadTaxi(taxiName);
  }

  public LiveData<List<String>> getTaxiNames() {
    return repository.loadTaxiNames();
  }
}
