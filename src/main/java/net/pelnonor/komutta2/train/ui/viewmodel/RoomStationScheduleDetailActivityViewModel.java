/*
 * Feeds a schedule detail screen. It supplies one train row looked up by integer id and a
 * timetable built by TrainScheduleRepository with a fare calculator. It also keeps the selected
 * train string, which, as view-model state, outlives configuration changes of the screen.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.fare.DefaultFareCalculator;
import net.pelnonor.komutta2.train.fare.model.FareRow;
import net.pelnonor.komutta2.train.repository.StationRepository;
import net.pelnonor.komutta2.train.repository.TrainScheduleRepository;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

public class RoomStationScheduleDetailActivityViewModel extends AndroidViewModel {
	private final StationRepository stationRepository;
	private final TrainScheduleRepository scheduleRepository;
	private final AppDatabase database;
	private String selectedTrain;
	
	public RoomStationScheduleDetailActivityViewModel(Application application) {
		super(application);
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		stationRepository = new StationRepository(database, executor);
		scheduleRepository = new TrainScheduleRepository(database, executor);
		
	}
	
	/**
	 * The id goes straight to TrainScheduleRepository.getTrain. The returned LiveData holds a
	 * FareRow.
	 */
	public LiveData<FareRow> observeTrain(int id) {
		return scheduleRepository.getTrain(id);
	}
	
	/**
	 * Builds a new DefaultFareCalculator on the same database for each call. The four values
	 * (train number, train type, line id, start station) go to the repository unchanged.
	 */
	public LiveData<List<TimetableEntry>> observeTimetable(String trainId, String selectedStation,
														   int stopIndex, String fav) {
		DefaultFareCalculator calculator = new DefaultFareCalculator(database);
		// The arguments keep their order, with the calculator inserted before fav.
		return scheduleRepository.getTimetable(trainId, selectedStation, stopIndex, calculator, fav);
	}
	
	/**
	 * Stored only here. Nothing in this class reads it apart from getSelectedTrain.
	 */
	public void setSelectedTrain(String selectedTrain) {
		this.selectedTrain = selectedTrain;
	}
	
	public String getSelectedTrain() {
		return selectedTrain;
	}
	
}
