/*
 * Keeps the map screen's latest user location across configuration changes and exposes the
 * location live data obtained from LocationLiveData.getInstance in the constructor.
 */
package net.pelnonor.komutta.busway.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.location.Location;

import net.pelnonor.komutta2.main.livedata.LocationLiveData;

public class BWMapFragmentViewModel extends AndroidViewModel {

    /**
     * Null until setUserLocation is first called.
     */
    private Location userLocation;
    private LocationLiveData repository;

    public BWMapFragmentViewModel(Application application) {
        super(application);
        repository = LocationLiveData.getInstance(application);
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    public LocationLiveData getRepository() {
        return repository;
    }

    public Location getUserLocation() {
        return userLocation;
    }
}
