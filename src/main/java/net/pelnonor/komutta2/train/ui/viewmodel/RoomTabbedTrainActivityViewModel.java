/*
 * Gives a tabbed train screen its station names. It builds a StationRepository on the app database
 * with a fresh DiskExecutor and returns that repository's getStationNames LiveData unchanged.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class RoomTabbedTrainActivityViewModel extends AndroidViewModel {
	private final StationRepository repository;
	private final AppDatabase database;
	
	public RoomTabbedTrainActivityViewModel(Application application) {
		super(application);
		
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		repository = new StationRepository(database, executor);
	}
	
	public LiveData<List<String>> getStationNames() {
		return repository.getStationNames();
	}
}
