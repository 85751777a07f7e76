/*
 * Backs a station picker that ranks stations by device location. Fixes come from the shared
 * LocationLiveData instance through observeLocation. The screen feeds each fix back through
 * setLocation, which keeps it as currentLocation and also publishes it on locationData. Route
 * nodes follow the same pattern: observe getRouteNodes, store the list with setRouteNodes, then
 * call findNearbyNodes.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import java.util.List;

import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class RoomSelectStationActivityViewModel2 extends AndroidViewModel {
	private final LocationLiveData locationLiveData;
	private final MutableLiveData<Location> locationData;
	private final StationRepository repository;
	private final AppDatabase database;
	
	private List<RouteNode> routeNodes;
	private Location currentLocation;
	
	public RoomSelectStationActivityViewModel2(Application application) {
		super(application);
		
		this.locationLiveData = LocationLiveData.getInstance(application);
		this.locationData = new MutableLiveData<>();
		
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		repository = new StationRepository(database, executor);
	}
	
	/**
	 * Null until setRouteNodes stores a non-null list. After that the nearest nodes are returned,
	 * with a limit of 4 passed to NearbyNodeHelper.
	 */
	public List<RouteNode> findNearbyNodes(Location location) {
		if (routeNodes != null) {
			return NearbyNodeHelper.nearestRouteNodesLimit(location, routeNodes, 4);
		}
		return null;
	}
	
	public void setRouteNodes(List<RouteNode> routeNodes) {
		this.routeNodes = routeNodes;
	}
	
	/**
	 * MutableLiveData.setValue must run on the main thread, so this is meant to be called from the
	 * location observer callback.
	 */
	public void setLocation(Location location) {
		this.currentLocation = location;
		locationData.setValue(location);
	}
	
	/**
	 * This returns the singleton source itself, not locationData. Observers here see raw fixes,
	 * not the values passed to setLocation.
	 */
	public LiveData<Location> observeLocation() {
		return locationLiveData;
	}
	
	public LiveData<List<RouteNode>> getRouteNodes() {
		return repository.getRouteNodes();
	}
	
	public Location getLocation() {
		return currentLocation;
	}
}
