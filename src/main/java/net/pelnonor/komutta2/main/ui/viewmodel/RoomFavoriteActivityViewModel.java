/*
 * Gives a favourites screen access to stored favourites: each instance opens the shared
 * AppDatabase and wraps it in its own FavoriteRepository running on a new DiskExecutor. Lookups by
 * station id, the grouped list and clearing are all forwarded to that repository.
 */
package net.pelnonor.komutta2.main.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.List;

import net.pelnonor.komutta.list.FavoriteItem;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class RoomFavoriteActivityViewModel extends AndroidViewModel {
    private final FavoriteRepository repository;
    private final AppDatabase database;

    public RoomFavoriteActivityViewModel(Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        repository = new FavoriteRepository(database, new DiskExecutor());
    }

    public LiveData<Favorite2> getFavorite(Integer stationId) {
        return repository.getFavoriteById(stationId);
    }

    public MutableLiveData<List<FavoriteItem>> getFavorites() {
        // getApplication() supplies the application context, so no Activity is passed to the
        // repository.
        return repository.getFavoritesGrouped(getApplication());
    }

    public void clear(){
        repository.clearFavorites();
    }
}
