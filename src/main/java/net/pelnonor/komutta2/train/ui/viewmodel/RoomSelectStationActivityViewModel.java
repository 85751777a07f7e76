/*
 * Supplies a station picker with station names. getStationNames passes through the LiveData of a
 * StationRepository, which is built on the app database with its own DiskExecutor.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.repository.StationRepository;

public class RoomSelectStationActivityViewModel extends AndroidViewModel {
	private final StationRepository repository;
	private final AppDatabase database;
	
	public RoomSelectStationActivityViewModel(Application application) {
		super(application);
		
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		repository = new StationRepository(database, executor);
	}
	
	public LiveData<List<String>> getStationNames() {
		return repository.getStationNames();
	}
}
