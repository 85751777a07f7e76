/*
 * Runs the angkot search queries for the search result screen against the app database, each
 * returning a LiveData list of stops: by code, by code and number together, or by name.
 */
package net.pelnonor.komutta2.angkot.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.util.LikePatternUtil;
import net.pelnonor.komutta2.angkot.repository.AngkotStopSource;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomAngkotSearchResultActivityViewModel extends AndroidViewModel {
    private final AngkotStopSource routeRepository;
    private final AppDatabase database;

    public RoomAngkotSearchResultActivityViewModel(Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        routeRepository = new AngkotStopSource(database, new DiskExecutor());
    }

    /**
     * Matches vehicle name or number containing the text. searchVehiclesByNo matches name and
     * number exactly.
     */
    public LiveData<List<AngkotStop>> searchVehicles(String code) {
        // The wrapping happens here, so the source receives the finished LIKE pattern rather than
        // the raw text.
        return routeRepository.getStopsByCode(LikePatternUtil.wrapWithPercent(code));
    }

    public LiveData<List<AngkotStop>> searchVehiclesByNo(String code, String number) {
        return routeRepository.getStopsByPair(code, number);
    }

    public LiveData<List<AngkotStop>> searchNodes(String name) {
        // Unlike searchVehicles, the name is passed as typed, with no pattern wrapping.
        return routeRepository.getRealStopsByName(name);
    }
}
