package net.pelnonor.komutta2.train.repository;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.fare.FareCalculator;
import net.pelnonor.komutta2.train.fare.model.FareRow;
import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

/**
 * Thin layer over the train DAO. Every getter except getTimetable hands back the DAO's LiveData
 * unchanged.
 */
public class TrainScheduleRepository {
    private final DiskExecutor executor;

    private final AppDatabase database;

    public TrainScheduleRepository(AppDatabase database, DiskExecutor executor) {
        this.executor = executor;
        this.database = database;
    }

    public LiveData<FareRow> getTrain(int trainId) {
        return database.getTrainDao().getLiveFareRow(trainId);
    }

    public LiveData<List<TrainScheduleDetail>> getSchedules(int trainId, int day) {
       return database.getTrainDao().getLiveSchedulesByStation(trainId, day);
    }

    public LiveData<List<TrainScheduleDetail>> getSchedulesByTime(int trainId, int day, int time) {
        return database.getTrainDao().getLiveSchedulesByRange(trainId, day, time);
    }

    /**
     * Recomputes the timetable on the executor each time the station query emits. calculator and
     * destinationName are captured once per call. switchMap drops any computation still pending
     * from an earlier emission.
     */
    public LiveData<List<TimetableEntry>> getTimetable(String fromStation, String toStation, int day,
                        final FareCalculator calculator, final String destinationName) {
        final LiveData<List<StationEntry>> timetableLive
                = database.getTrainDao().getLiveConnections(fromStation, toStation, day);

        return Transformations.switchMap(timetableLive, new Function<List<StationEntry>, LiveData<List<TimetableEntry>>>() {
            @Override
            public LiveData<List<TimetableEntry>> apply(final List<StationEntry> stations) {
                final MutableLiveData<List<TimetableEntry>> routeLive = new MutableLiveData<>();
                Runnable tr = new Runnable() {
                    @Override
                    public void run() {
                        // A null station list skips the calculation, so the holder for that
                        // emission never gets a value.
                        if(stations!=null) {

                            final List<TimetableEntry> timetable =
                                    calculator.calculate(destinationName, stations);
                            routeLive.postValue(timetable);
                        }
                    }
                };
                executor.execute(tr);
                return routeLive;
            }
        });
    }

    public LiveData<List<TrainScheduleDetail>> getTrainStops(int trainId) {
        return database.getTrainDao().getLiveSchedules(trainId);
    }

    public LiveData<List<TrainScheduleDetail>> getSchedulesBetween(int trainId, int stationId) {
        return database.getTrainDao().getLiveSchedulesByPair(trainId, stationId);
    }

}
