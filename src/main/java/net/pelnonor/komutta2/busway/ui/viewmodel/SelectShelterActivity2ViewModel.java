/*
 * Backs the shelter-selection screen with two location streams and two lists read from the
 * database. appRepository is the LocationLiveData instance handed out by getRepository.
 * locationData is a separate MutableLiveData, filled only through setLocation and read through
 * getLocation, so the two never update each other. getCorridors and getShelterNames pass the DAOs
 * to helper classes, while loadShelters reads the route DAO's cursor itself.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;

public class SelectShelterActivity2ViewModel extends AndroidViewModel {

    private LocationLiveData appRepository;
    private android.arch.lifecycle.MutableLiveData<Location> locationData;
    private final CorridorDao corridorStore;
    private final RouteDao shelterDao;

    public SelectShelterActivity2ViewModel(Application application) {
        super(application);
        appRepository = LocationLiveData.getInstance(application);
        locationData = new android.arch.lifecycle.MutableLiveData<Location>();
        // corridorStore comes from the corridor DAO and shelterDao from the route DAO.
        corridorStore = DatabaseManager.getInstance(application).getCorridorDao();
        shelterDao = DatabaseManager.getInstance(application).getRouteDao();
    }

    /**
     * Builds one Node per cursor row in cursor order, named from the "name" column and marked with
     * view type 2; three distinct names for the corridor give three Nodes. A null cursor or one
     * with no rows yields an empty list, and a non-null cursor is closed once read.
     */
    public List<ExpandableItem> loadShelters(final Corridor corridor) {
        List<ExpandableItem> result = new ArrayList<>();

        Cursor cur = shelterDao.queryDistinctNodeNames(corridor.getId());
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    String name = cur.getString(cur.getColumnIndex("name"));
                    Node node = new Node();
                    node.setName(name);
                    node.setViewType(2);
                    result.add(node);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        return result;
    }

    /**
     * LiveData.setValue must run on the main thread, so call this from there; observers of
     * getLocation then receive the new value.
     */
    public void setLocation(Location currentLocation) {
        locationData.setValue(currentLocation);
    }

    public LocationLiveData getRepository() {
        return appRepository;
    }

    public LiveData<Location> getLocation() {
        return locationData;
    }

    public List<Corridor> getCorridors() {
        return CorridorHelper.getAllCorridors(corridorStore);
    }

    public List<String> getShelterNames() {
        return RouteNodeRepository.loadShelterNames(shelterDao);
    }
}
