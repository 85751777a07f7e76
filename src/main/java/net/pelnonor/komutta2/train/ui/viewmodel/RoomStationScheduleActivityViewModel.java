/*
 * Backs a station schedule screen. It holds the chosen station, a DayType search option, an
 * entered time and a station name, and turns them into TrainScheduleRepository queries.
 * observeSchedule is the entry point: setStation and setSearchOption must be called first, and the
 * SPECIFIC option also reads the value stored by setTime. Favorites for the station go through
 * FavoriteRepository, keyed by FavType and station name.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.repository.StationRepository;
import net.pelnonor.komutta2.train.repository.TrainScheduleRepository;
import net.pelnonor.komutta2.train.stations.TimeUtils;

public class RoomStationScheduleActivityViewModel extends AndroidViewModel {
	private final StationRepository stationRepository;
	private final TrainScheduleRepository scheduleRepository;
	private final FavoriteRepository favoriteRepository;
	private final AppDatabase database;
	/**
	 * Null until setSearchOption is called. While it is null, observeSchedule returns null instead
	 * of a LiveData.
	 */
	private ScheduleEntry.DayType searchOption;
	private TrainStation station;
	private boolean active;
	
	private String time;
	private Map<String, String> params;
	
	private String stationName;
	
	public RoomStationScheduleActivityViewModel(Application application) {
		super(application);
		
		database = AppDatabase.getDatabase(application);
		DiskExecutor executor = new DiskExecutor();
		stationRepository = new StationRepository(database, executor);
		scheduleRepository = new TrainScheduleRepository(database, executor);
		favoriteRepository = new FavoriteRepository(database, executor);
		
		// Starts empty, and getParams returns this same instance, so callers fill it in place.
		params = new HashMap<>();
	}
	
	/**
	 * The time string is converted to minutes. A limit above 0, a destination station id, keeps only
	 * trains to that station; 0 or less returns every schedule from that minute on.
	 */
	private LiveData<List<TrainScheduleDetail>> getSpecificSchedules(int limit, String time) {
		// minutes is worked out once per call. A schedule that needs a newer start minute needs a
		// new observeSchedule call.
		int minutes = TimeUtils.parseTimeToMinutes(time);
		if (limit > 0) {
			return scheduleRepository.getSchedulesByTime(station.getId(), minutes, limit);
		} else {
			return scheduleRepository.getSchedules(station.getId(), minutes);
		}
	}
	
	/**
	 * Same split as getSpecificSchedules, but the start minute is the current time from
	 * TimeUtils.nowInMinutes, taken at the moment of the call.
	 */
	private LiveData<List<TrainScheduleDetail>> getNextSchedules(int limit) {
		int minutes = TimeUtils.nowInMinutes();
		if (limit > 0) {
			return scheduleRepository.getSchedulesByTime(station.getId(), minutes, limit);
		} else {
			return scheduleRepository.getSchedules(station.getId(), minutes);
		}
	}
	
	/**
	 * A limit above 0 (a destination station id) goes to getSchedulesBetween. Otherwise every stop of the station is
	 * returned.
	 */
	private LiveData<List<TrainScheduleDetail>> getAllDaySchedules(int limit) {
		if (limit > 0) {
			return scheduleRepository.getSchedulesBetween(station.getId(), limit);
		} else {
			return scheduleRepository.getTrainStops(station.getId());
		}
	}
	
	/**
	 * Dispatches on searchOption: NEXT uses the current minute, ALLDAY ignores time, and SPECIFIC
	 * uses the stored time. setStation must come first, because every branch reads
	 * station.getId(), and a missing station is only logged.
	 */
	public LiveData<List<TrainScheduleDetail>> observeSchedule(int limit) {
		if (station == null) {
			Log.e("RoomStationScheduleActi", "obsSchedule:  Station is not set!");
		}
		if (searchOption == null) {
			Log.e("RoomStationScheduleActi", "obsSchedule: Search option is not set!");
			return null;
		}
		
		switch (searchOption) {
			case NEXT:
				return getNextSchedules(limit);
			case ALLDAY:
				return getAllDaySchedules(limit);
			case SPECIFIC:
				return getSpecificSchedules(limit, time);
		}
		
		// Reached only for a DayType value other than the three handled above.
		return null;
	}
	
	public LiveData<TrainStation> getStation(String stationName) {
		return stationRepository.getStation(stationName);
	}
	
	public void setSearchOption(ScheduleEntry.DayType searchOption) {
		Log.d("RoomStationScheduleActi", "setSearchOption: " + searchOption);
		this.searchOption = searchOption;
	}
	
	public void deleteFavorite(FavType train, String stationName) {
		favoriteRepository.deleteFavorite(train, stationName);
	}
	
	public void insertFavorite(FavType train, String stationName, String params) {
		favoriteRepository.insertFavorite(train, stationName, params);
	}
	
	public void setStation(TrainStation station) {
		this.station = station;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setTime(String time) {
		Log.d("RoomStationScheduleActi", "setTime: " + time);
		// An empty or null time is stored as "04.00". For example, setTime("") followed by a
		// SPECIFIC search queries from the minute that "04.00" parses to.
		if (time == null || "".equals(time)) {
			time = "04.00";
		}
		this.time = time;
	}
	
	public Map<String, String> getParams() {
		return params;
	}
	
	public void setStationName(String station) {
		this.stationName = station;
	}
	
	/**
	 * Reads stationName when called, so setStationName must come first. The type is always
	 * FavType.TRAIN, whatever type the insert or delete calls used.
	 */
	public LiveData<Favorite2> observeFavorite() {
		return favoriteRepository.findFavorite(FavType.TRAIN, stationName);
	}
	
	/**
	 * The active flag is only stored and returned. Nothing in this class changes behavior because
	 * of it.
	 */
	public boolean isActive() {
		return active;
	}
	
	public String getStationName() {
		return stationName;
	}
	
}
