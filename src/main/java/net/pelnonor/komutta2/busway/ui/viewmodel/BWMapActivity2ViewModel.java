/*
 * Holds data access for a busway map screen. It opens the app database once and builds a corridor
 * repository and a stop repository that share one DiskExecutor. It hands out observable corridor,
 * stop and corridor-with-nodes data, and it keeps the marker the screen chose, since a ViewModel
 * outlives configuration changes.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.Marker;

import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.busway.repository.StopRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class BWMapActivity2ViewModel extends AndroidViewModel {
	private final AppDatabase database;
	private final CorridorRepository corridorRepository;
	private final StopRepository stopRepository;
	private Marker selectedMarker;
	
	
	public BWMapActivity2ViewModel(Application application) {
		super(application);
		database = AppDatabase.getDatabase( application );
		// One executor instance is passed to both repositories, so their background work goes
		// through the same object.
		DiskExecutor executor = new DiskExecutor();
		corridorRepository = new CorridorRepository( database, executor );
		stopRepository = new StopRepository( database, executor );
	}
	
	public LiveData<StopItem> loadCorridorById(long id) {
		// Skips both repositories and asks the corridor DAO directly, keyed by the given id.
		return database.getBusCorridorDao().watchNodeById( id );
	}
	
	public LiveData<ArrivalInfo> loadStop(String name) {
		return stopRepository.observeNode( name );
	}
	
	public MutableLiveData<CorridorWithNodes> loadCorridor(StopItem corridor) {
		return corridorRepository.loadCorridor( corridor );
	}
	
	public void setMarker(Marker marker) {
		this.selectedMarker = marker;
	}
}
