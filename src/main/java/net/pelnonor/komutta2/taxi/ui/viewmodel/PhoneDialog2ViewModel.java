/*
 * Backs the phone dialog. It forwards phone-list and favourite requests to a TaxiRepository and a
 * FavoriteRepository built on one shared DiskExecutor. It also keeps the taxi name, id and
 * favourite flag that the dialog writes and reads between callbacks. Being a ViewModel, that state
 * outlives configuration changes of the activity.
 */
package net.pelnonor.komutta2.taxi.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.repository.TaxiRepository;

public class PhoneDialog2ViewModel extends AndroidViewModel {
  private final AppDatabase database;
  private final TaxiRepository taxiRepository;
  private final FavoriteRepository favoriteRepository;
  private String taxiName;
  /**
   * Long to match TaxiDetail.id; the dialog sets it from the first row of the list.
   */
  private long taxiId;
  private boolean favorite;

  public PhoneDialog2ViewModel(Application application) {
    super(application);
    database = AppDatabase.getDatabase(application);
    DiskExecutor executor = new DiskExecutor();
    taxiRepository = new TaxiRepository(database, executor);
    favoriteRepository = new FavoriteRepository(database, executor);
  }

  public LiveData<List<TaxiDetail>> loadTaxis(int taxiId) {
    return taxiRepository.loadTaxis(taxiId);
  }

  public void setTaxiId(long taxiId) {
    this.taxiId = taxiId;
  }

  public void setTaxiName(String taxiName) {
    this.taxiName = taxiName;
  }

  /**
   * Removal is keyed by type and name, not by the id parameter stored on insert.
   */
  public void removeFavorite(FavType favType, String bpsName) {
    favoriteRepository.deleteFavorite(favType, bpsName);
  }

  public void addFavorite(FavType favType, String title, String param) {
    favoriteRepository.insertFavorite(favType, title, param);
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public LiveData<Favorite2> getFavoriteLiveData() {
    // Uses taxiName as it is at call time, so setTaxiName must come first or the lookup runs with
    // a null name.
    return favoriteRepository.findFavorite(FavType.TAXI, taxiName);
  }

  public String getTaxiName() {
    return taxiName;
  }

  public long getTaxiId() {
    return taxiId;
  }
}
