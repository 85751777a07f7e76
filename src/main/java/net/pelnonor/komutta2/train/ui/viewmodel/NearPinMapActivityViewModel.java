/*
 * Holds the state of a map screen that finds stations near a dropped pin: the route nodes, the
 * GoogleMap, the pin position and its marker. The caller observes getRouteNodes, hands the list to
 * setRouteNodes, and then findNearbyNodes ranks against that stored copy. Pin, marker and map are
 * plain fields set and read by the screen.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class NearPinMapActivityViewModel extends AndroidViewModel {
	private final StationRepository repository;
	private final AppDatabase database;
	private List<RouteNode> routeNodes;
	private GoogleMap map;
	private Marker pinMarker;
	private LatLng pin;
	
	/**
	 * Each instance builds its own DiskExecutor and StationRepository on the shared app database.
	 */
	public NearPinMapActivityViewModel(Application application) {
		super(application);
		
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		repository = new StationRepository(database, executor);
	}
	
	/**
	 * Returns null until setRouteNodes has stored a non-null list. After that it asks
	 * NearbyNodeHelper for the nodes nearest the location with a limit of 4.
	 */
	public List<RouteNode> findNearbyNodes(Location location) {
		if (routeNodes != null) {
			return NearbyNodeHelper.nearestRouteNodesLimit(location, routeNodes, 4);
		}
		return null;
	}
	
	public void setMap(GoogleMap map) {
		this.map = map;
	}
	
	public void setPin(LatLng pin) {
		this.pin = pin;
	}
	
	public void setPinMarker(Marker pinMarker) {
		this.pinMarker = pinMarker;
	}
	
	public void setRouteNodes(List<RouteNode> routeNodes) {
		this.routeNodes = routeNodes;
	}
	
	public GoogleMap getMap() {
		return map;
	}
	
	/**
	 * This returns the repository's LiveData without keeping its value. findNearbyNodes only sees
	 * the list once the caller passes it to setRouteNodes.
	 */
	public LiveData<List<RouteNode>> getRouteNodes() {
		return repository.getRouteNodes();
	}
	
	public LatLng getPin() {
		return pin;
	}
	
	public Marker getPinMarker() {
		return pinMarker;
	}
}
