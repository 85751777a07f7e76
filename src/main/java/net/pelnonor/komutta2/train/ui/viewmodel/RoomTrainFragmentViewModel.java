/*
 * Gives a train fragment the filtered station name list and a membership check. The fragment
 * observes getStationNames and stores the emitted list with setStationNames. containsStation then
 * checks against that stored list, not against the repository.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class RoomTrainFragmentViewModel extends AndroidViewModel {
	private final StationRepository repository;
	private final AppDatabase database;
	/**
	 * Null until setStationNames is called. containsStation depends on it.
	 */
	private List<String> stationNames;
	
	public RoomTrainFragmentViewModel(Application application) {
		super(application);
		
		this.database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		this.repository = new StationRepository(database, executor);
	}
	
	public void setStationNames(List<String> stationNames) {
		this.stationNames = stationNames;
	}
	
	/**
	 * Throws a checked Exception until a non-null list has been stored. List.contains uses
	 * String.equals, so the match is exact and case-sensitive: with a list of ["Alpha"], "alpha"
	 * gives false.
	 */
	public boolean containsStation(String stationName) throws Exception {
		if (stationNames == null) {
			throw new Exception("Station Names is not initialized");
		}
		return stationNames.contains(stationName);
	}
	
	public LiveData<List<String>> getStationNames() {
		return repository.getFilteredStationNames();
	}
}
