/*
 * Supplies the map screen's data from the app database, each as LiveData: the vehicle by name and
 * number, that vehicle's route with its nodes, and a single route entity looked up by number for
 * the selected node. It also holds the currently selected marker.
 */
package net.pelnonor.komutta2.angkot.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.Marker;

import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.repository.AngkotRouteSource;
import net.pelnonor.komutta2.angkot.repository.AngkotStopSource;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomAngkotMapActivityViewModel extends AndroidViewModel {
    private final AngkotStopSource routeRepository;
    private final AngkotRouteSource nodeRepository;
    private final AppDatabase database;
    private Marker selectedMarker;

    public RoomAngkotMapActivityViewModel(Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        // One DiskExecutor instance is handed to both sources.
        DiskExecutor exec = new DiskExecutor();
        routeRepository = new AngkotStopSource(database, exec);
        nodeRepository = new AngkotRouteSource(database, exec);
    }

    public LiveData<AngkotRoute> loadNode(String routeName) {
        // The activity passes its selected_node extra here, so that id is looked up as a route
        // number.
        return nodeRepository.getRouteByNumber(routeName);
    }

    public LiveData<AngkotStop> loadVehicle(String name, String number) {
        return routeRepository.getStop(name, number);
    }

    public MutableLiveData<AngkotRouteWithNodes> loadRouteWithNodes(AngkotStop ang) {
        return routeRepository.getRouteWithNodes(ang);
    }

    public void setSelectedMarker(Marker selectedMarker) {
        // Set by marker clicks, replaced by the node lookup, and cleared to null on map clicks.
        this.selectedMarker = selectedMarker;
    }
}
