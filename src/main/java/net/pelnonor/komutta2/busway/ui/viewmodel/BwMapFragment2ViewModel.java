/*
 * Supplies a busway map fragment with every corridor and its nodes, as a LiveData map keyed by
 * string taken from a CorridorRepository. The database is opened once, and one executor is shared
 * by the corridor and stop repositories built here.
 */
package net.pelnonor.komutta2.busway.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.Map;

import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.busway.repository.StopRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class BwMapFragment2ViewModel extends AndroidViewModel {
	private final CorridorRepository corridorRepository;
	private final StopRepository stopRepository;
	private final AppDatabase database;
	
	public BwMapFragment2ViewModel(Application application) {
		super( application );
		
		database = AppDatabase.getDatabase( application );
		DiskExecutor executor = new DiskExecutor();
		corridorRepository = new CorridorRepository( database, executor );
		stopRepository = new StopRepository( database, executor );
	}
	
	public LiveData<Map<String, CorridorWithNodes>> getCorridorMap() {
		// Delegates entirely to the corridor repository; the stop repository plays no part in this
		// result.
		return corridorRepository.getCorridorMap();
	}
}
