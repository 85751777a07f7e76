/*
 * Backs a map screen for a route search result using DAOs from DatabaseManager. It builds a
 * corridor with its nodes from a list of names and looks up single nodes by name, returning both
 * directly to the caller. It also exposes the LocationLiveData instance and keeps the screen's
 * markers, keyed by string, and its current location across configuration changes.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;

public class JGraphtResultMapActivityViewModel extends AndroidViewModel {
	
	private final RouteDao routeDao;
	private final NodeDao nodeRepository;
	private final CorridorDao corridorDao;
	private LocationLiveData locationProvider;
	private Location location;
	private Marker marker;
	private MutableLiveData<Location> locationLive;
	private HashMap<String, Marker> markers;
	
	
	public JGraphtResultMapActivityViewModel(Application application) {
		super( application );
		
		locationProvider = LocationLiveData.getInstance( application );
		locationLive = new MutableLiveData<>();
		
		corridorDao = DatabaseManager.getInstance( application ).getCorridorDao();
		nodeRepository = DatabaseManager.getInstance( application ).getNodeDao();
		routeDao = DatabaseManager.getInstance( application ).getRouteDao();
	}
	
	public CorridorWithNodes buildCorridor(ArrayList<String> routes) {
		// Returns the built corridor directly, so the caller waits on its own thread for the node
		// and route DAO reads.
		return CorridorHelper.buildSearchResultFromNames( nodeRepository, routeDao, routes );
	}
	
	public Node findNode(String shelterName) {
		// A plain DAO read by name, done on the calling thread.
		return nodeRepository.findByName( shelterName );
	}
	
	public void postLocation(Location location1) {
		// Uses setValue, so this must be called on the main thread.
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
