/*
 * Keeps map-screen state that must outlive the Activity: the shared LocationLiveData for the
 * device location, the marker the user last selected, and a map from each placed Marker to its
 * RouteNode.
 */
package net.pelnonor.komutta2.main.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.main.db.AppDatabase;

public class RoomNearByMapActivityViewModel extends AndroidViewModel {
    private final LocationLiveData locationProvider;
    private final AppDatabase database;
    /**
     * Null until setSelectedMarker is called.
     */
    private Marker selectedMarker;
    /**
     * getRouteNodes returns this map itself, so entries the Activity adds or removes are what
     * later callers see.
     */
    private HashMap<Marker, RouteNode> routeNodes;

    public RoomNearByMapActivityViewModel(Application application) {
        super(application);
        locationProvider = LocationLiveData.getInstance(application);
        database = AppDatabase.getDatabase(application);
        routeNodes = new HashMap<>();
    }

    public void setSelectedMarker(Marker marker){
        this.selectedMarker = marker;
    }

    public LiveData<Location> getLocation(){
        return locationProvider;
    }

    public Marker getSelectedMarker(){
        return selectedMarker;
    }

    public HashMap<Marker,RouteNode> getRouteNodes() {
        return routeNodes;
    }
}
