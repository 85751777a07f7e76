/*
 * Feeds the tabbed angkot screen: stop lists filtered by trayek type, the tab title read from the
 * lookup table, and a RouteSource for searches, all built on the same app database.
 */
package net.pelnonor.komutta2.angkot.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta.dialog.angkot.RouteSource;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.repository.AngkotStopSource;
import net.pelnonor.komutta2.angkot.ui2.AngkotSearchRepository;
import net.pelnonor.komutta2.main.repository.LookupRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomTabbedAngkotActivityViewModel extends AndroidViewModel {
    private final AngkotStopSource routeRepository;
    private final LookupRepository labelRepository;
    private final AppDatabase database;
    private RouteSource dataSource;

    public RoomTabbedAngkotActivityViewModel(Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        DiskExecutor exec = new DiskExecutor();
        routeRepository = new AngkotStopSource(database, exec);
        labelRepository = new LookupRepository(database, exec);

        // Built once per ViewModel from the database alone, without the executor, and exposed only
        // through the RouteSource type by getDataSource.
        dataSource = new AngkotSearchRepository(database);
    }

    public LiveData<List<AngkotStop>> loadRoutesByType(TrayekType type) {
        return routeRepository.getStopsByTrayek(type);
    }

    public RouteSource getDataSource() {
        return dataSource;
    }

    public LiveData<String> getTabTitle() {
        // The title text is looked up under the fixed key "Angkot", so changing the tab label
        // means changing that stored value, not this code.
        return labelRepository.lookup("Angkot");
    }
}
