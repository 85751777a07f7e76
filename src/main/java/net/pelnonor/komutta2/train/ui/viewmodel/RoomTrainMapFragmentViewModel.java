/*
 * Holds marker and selection state for a map fragment that shows lines keyed by a String map.
 * getStationMap returns TrainLineRepository's map from String to TrainLine. Unlike the activity
 * view model, station lookups here go through the line repository. Markers and selection are plain
 * fields that the fragment sets and reads back.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import net.pelnonor.komutta.transit.line.TrainLine;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.repository.StationRepository;
import net.pelnonor.komutta2.train.repository.TrainLineRepository;

public class RoomTrainMapFragmentViewModel extends AndroidViewModel {
	private final TrainLineRepository lineRepository;
	private final StationRepository stationRepository;
	/**
	 * Null until the fragment calls setMarkers. Its keys are whatever strings the fragment chose
	 * when it built the markers.
	 */
	private HashMap<String, Marker> markers;
	private Marker selectedMarker;
	
	public RoomTrainMapFragmentViewModel(Application application) {
		super(application);
		
		AppDatabase database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		lineRepository = new TrainLineRepository(database, executor);
		stationRepository = new StationRepository(database, executor);
	}
	
	/**
	 * Looked up through TrainLineRepository.getStation, not through stationRepository.
	 */
	public LiveData<TrainStation> getStation(String stationName) {
		return lineRepository.getStation(stationName);
	}
	
	public void setSelectedMarker(Marker selectedMarker) {
		this.selectedMarker = selectedMarker;
	}
	
	public void setMarkers(HashMap<String, Marker> markers) {
		this.markers = markers;
	}
	
	public LiveData<Map<String, TrainLine>> getStationMap() {
		return lineRepository.getStationMap();
	}
	
	public HashMap<String, Marker> getMarkers() {
		return markers;
	}
	
	/**
	 * Null means no marker is selected. It is cleared only when the fragment passes null to
	 * setSelectedMarker.
	 */
	public Marker getSelectedMarker() {
		return selectedMarker;
	}
}
