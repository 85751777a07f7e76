/*
 * Backs the angkot route screen: it loads a vehicle and its route with nodes from the database,
 * keeps the screen's route key, position and favourite flag across configuration changes, and
 * reads and writes the favourites table through FavoriteRepository. The favourite flag is a plain
 * field; nothing here syncs it with the stored Favorite2 row, so the caller has to set it from
 * observeFavorite's results.
 */
package net.pelnonor.komutta2.angkot.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.repository.AngkotStopSource;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class RoomAngkotRouteActivityViewModel extends AndroidViewModel {
    private final AngkotStopSource routeRepository;
    private String routeKey;
    private int position;
    private boolean favorite;
    private final FavoriteRepository favoriteRepository;
    private final AppDatabase database;

    public RoomAngkotRouteActivityViewModel(Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        DiskExecutor exec = new DiskExecutor();
        routeRepository = new AngkotStopSource(database, exec);
        favoriteRepository = new FavoriteRepository(database, exec);
    }

    public LiveData<AngkotStop> loadVehicle(String name, String number) {
        return routeRepository.getStop(name, number);
    }

    public MutableLiveData<AngkotRouteWithNodes> loadRouteWithNodes(AngkotStop ang) {
        return routeRepository.getRouteWithNodes(ang);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public void updateFavorite(FavType type, String key) {
        // Only deletes the favourite matching type and key; inserting goes through
        // updateFavoriteWithName, which also needs a display name.
        favoriteRepository.deleteFavorite(type, key);
    }

    public void updateFavoriteWithName(FavType type, String key, String name) {
        favoriteRepository.insertFavorite(type, key, name);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public LiveData<Favorite2> observeFavorite() {
        // Reads routeKey at call time, so setRouteKey must come first; a later key change does not
        // move an already returned LiveData to the new key.
        return favoriteRepository.findFavorite(FavType.ANGKOT, routeKey);
    }

    public int getPosition() {
        return position;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
