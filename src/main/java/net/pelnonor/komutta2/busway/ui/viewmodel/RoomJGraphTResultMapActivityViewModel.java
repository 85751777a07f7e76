/*
 * Backs a map screen for a route search result on the app database. A CorridorRepository builds
 * the corridor with its nodes from a list of names, and the bus node DAO gives an observable
 * arrival-info view of one stop by name. It also exposes the LocationLiveData instance and keeps
 * the screen's markers and current location across configuration changes.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class RoomJGraphTResultMapActivityViewModel extends AndroidViewModel {
	private final AppDatabase database;
	private final CorridorRepository corridorRepository;
	private LocationLiveData locationProvider;
	private Location location;
	private Marker marker;
	private MutableLiveData<Location> locationLive;
	private HashMap<String, Marker> markers;
	
	
	public RoomJGraphTResultMapActivityViewModel(Application application) {
		super( application );
		
		database = AppDatabase.getDatabase( application );
		corridorRepository = new CorridorRepository( database, new DiskExecutor() );
		locationProvider = LocationLiveData.getInstance( application );
		locationLive = new MutableLiveData<>();
	}
	
	public LiveData<ArrivalInfo> loadStop(String shelterName) {
		// Goes to the bus node DAO directly rather than through the corridor repository.
		return database.getBusNodeDao().findByNameLive( shelterName );
	}
	
	public MutableLiveData<CorridorWithNodes> buildCorridor(ArrayList<String> routes) {
		// The repository hands back a MutableLiveData, so the corridor arrives there later instead
		// of being returned here.
		return corridorRepository.searchRoute( routes );
	}
	
	public void postLocation(Location location1) {
		// Uses setValue, so callers must be on the main thread.
		locationLive.setValue( location1 );
	}
	
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
	public void setMarkers(HashMap<String, Marker> markers) {
		this.markers = markers;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public LocationLiveData getLocationProvider() {
		return locationProvider;
	}
	
	public HashMap<String, Marker> getMarkers() {
		return markers;
	}
}
