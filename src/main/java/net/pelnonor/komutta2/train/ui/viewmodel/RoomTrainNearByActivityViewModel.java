/*
 * Backs a nearby-stations screen. Location fixes come from the shared LocationLiveData, and route
 * nodes from StationRepository. The screen stores the loaded nodes with setRouteNodes, computes
 * nearby nodes from each fix with findNearbyNodes, and can keep the result with setNearbyNodes for
 * later reads.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.location.Location;

import java.util.List;

import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class RoomTrainNearByActivityViewModel extends AndroidViewModel {
	private final LocationLiveData locationLiveData;
	private final StationRepository stationRepository;
	private final AppDatabase database;
	private List<RouteNode> routeNodes;
	private List<RouteNode> nearbyNodes;
	
	public RoomTrainNearByActivityViewModel(Application application) {
		super(application);
		
		locationLiveData = LocationLiveData.getInstance(application);
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		stationRepository = new StationRepository(database, executor);
	}
	
	/**
	 * Null until setRouteNodes stores a non-null list. Unlike the picker view models, this calls
	 * nearestRouteNodes with no count argument.
	 */
	public List<RouteNode> findNearbyNodes(Location location) {
		if (routeNodes != null) {
			return NearbyNodeHelper.nearestRouteNodes(location, routeNodes);
		}
		return null;
	}
	
	public void setRouteNodes(List<RouteNode> routeNodes) {
		this.routeNodes = routeNodes;
	}
	
	/**
	 * Holds whatever list the screen passes in. findNearbyNodes does not update it.
	 */
	public void setNearbyNodes(List<RouteNode> nearbyNodes) {
		this.nearbyNodes = nearbyNodes;
	}
	
	public LiveData<Location> observeLocation() {
		return locationLiveData;
	}
	
	public LiveData<List<RouteNode>> getRouteNodes() {
		return stationRepository.getRouteNodes();
	}
	
	public List<RouteNode> getNearbyNodes() {
		return nearbyNodes;
	}
}
