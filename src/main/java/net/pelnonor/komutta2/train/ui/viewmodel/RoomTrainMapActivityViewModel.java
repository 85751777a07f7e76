/*
 * Holds state for the single-line map activity so it survives configuration changes. It keeps
 * repositories for lines and stations, the shared LocationLiveData, the marker map keyed by
 * station name, the selected marker, and the last location fix. The activity fills the markers and
 * selection, and reads them back when focusing a station or handling map taps.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import net.pelnonor.komutta.transit.line.TrainLine;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.livedata.LocationLiveData;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.repository.StationRepository;
import net.pelnonor.komutta2.train.repository.TrainLineRepository;

public class RoomTrainMapActivityViewModel extends AndroidViewModel {
	private final AppDatabase database;
	private final TrainLineRepository lineRepository;
	private final StationRepository stationRepository;
	private final LocationLiveData locationLiveData;
	private final MutableLiveData<Object> lineData;
	private HashMap<String, Marker> markers;
	private Marker selectedMarker;
	private Location location;
	
	public RoomTrainMapActivityViewModel(Application application) {
		super(application);
		
		database = AppDatabase.getDatabase(application);
		// LocationLiveData.getInstance returns a shared instance, so this view model and others
		// observe the same location source.
		this.locationLiveData = LocationLiveData.getInstance(application);
		this.lineData = new MutableLiveData<>();
		DiskExecutor executor = new DiskExecutor();
		this.stationRepository = new StationRepository(database, executor);
		this.lineRepository = new TrainLineRepository(database, executor);
	}
	
	/**
	 * Returns the repository's MutableLiveData directly. The activity observes it and rebuilds
	 * markers on each value.
	 */
	public MutableLiveData<TrainLine> getTrainLine(String lineName) {
		return lineRepository.getTrainLine(lineName);
	}
	
	/**
	 * Stores the latest fix passed in by the activity's location observer.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setSelectedMarker(Marker selectedMarker) {
		this.selectedMarker = selectedMarker;
	}
	
	public void setMarkers(HashMap<String, Marker> markers) {
		this.markers = markers;
	}
	
	public LiveData<TrainStation> getStation(String stationName) {
		return stationRepository.getStation(stationName);
	}
	
	public LiveData<Location> observeLocation() {
		return locationLiveData;
	}
	
	/**
	 * Null until setMarkers is called. The same map instance is returned, so lookups see exactly
	 * what the activity stored.
	 */
	public HashMap<String, Marker> getMarkers() {
		return markers;
	}
	
	/**
	 * Null means nothing is selected. The activity's map-tap handler tests this before it hides
	 * the panel.
	 */
	public Marker getSelectedMarker() {
		return selectedMarker;
	}
}
