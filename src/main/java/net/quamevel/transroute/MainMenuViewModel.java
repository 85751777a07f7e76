/*
 * Gives the main menu its data through a lookup repository built over the current city's app
 * database, and rebuilds that repository whenever the city changes. MainMenu reads the city's menu
 * JSON from here.
 */
package net.quamevel.transroute;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.busway.engine.ConsolidatedRouteEngine;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.repository.LookupRepository;

public class MainMenuViewModel extends AndroidViewModel {

    private LookupRepository repository;

    public MainMenuViewModel(Application application) {
        super(application);
        initRepository(application);
    }

    private void initRepository(Application application) {

        AppDatabase appDb = AppDatabase.getDatabase(application);
        repository = new LookupRepository(appDb, new DiskExecutor());
    }

    /**
     * Switches the app database to the new city's file, forces the route engine to rebuild, and
     * creates a new repository, so that later lookups read from the new file.
     */
    public void changeCity(String city) {
        String dbFileName = CityUtil.getDbFileName(city);
        AppDatabase.switchDatabase(getApplication(), dbFileName);
        // the route graph was built from the previous city's corridors
        ConsolidatedRouteEngine.INSTANCE.forceRebuild();
        // reinitialize repository
        initRepository(getApplication());
    }

    /**
     * Returns the stored "Menu" entry as LiveData; MainMenu parses its value as the JSON of
     * enabled transport buttons.
     */
    public LiveData<String> getMenuItems() {
        return repository.lookup("Menu");
    }

}
