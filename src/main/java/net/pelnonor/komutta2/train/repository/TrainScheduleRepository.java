/*
 * Gives LiveData views of train schedules, mostly by passing station, train and time arguments
 * unchanged to the schedule DAO. getTimetable is the one composed query. It observes the station
 * entries of a train run and, on each emission, computes the timetable with the supplied
 * FareCalculator on the DiskExecutor. The result is published through a fresh MutableLiveData each
 * time.
 */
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

public class TrainScheduleRepository {
    private final DiskExecutor executor;

    private final AppDatabase database;

    public TrainScheduleRepository(AppDatabase database, DiskExecutor executor) {
        this.executor = executor;
        this.database = database;
    }

    public LiveData<FareRow> getTrain(int trainId) {
        return database.getTrainScheduleDao().getLiveFareRow(trainId);
    }

    /**
     * stationId and startTime go to the DAO as they are; their units and filtering are defined by
     * the DAO query.
     */
    public LiveData<List<TrainScheduleDetail>> getSchedules(int stationId, int startTime) {
       return database.getTrainScheduleDao().getLiveSchedulesByStation(stationId, startTime);
    }

    public LiveData<List<TrainScheduleDetail>> getSchedulesByTime(int stationId, int startTime, int destStationId) {
        return database.getTrainScheduleDao().getLiveSchedulesByRange(stationId, startTime, destStationId);
    }

    /**
     * calculator and destinationName are captured by the inner Runnable, so they stay fixed for
     * the life of the returned LiveData; call getTimetable again to use different ones.
     */
    public LiveData<List<TimetableEntry>> getTimetable(String trainNo, String trainType, int lineId,
                        final FareCalculator calculator, final String destinationName) {
        final LiveData<List<StationEntry>> timetableLive
                = database.getTrainScheduleDao().getLiveConnections(trainNo, trainType, lineId);

        // switchMap drops the previous MutableLiveData whenever the connections change, so
        // observers see only the latest calculation.
        return Transformations.switchMap(timetableLive, new Function<List<StationEntry>, LiveData<List<TimetableEntry>>>() {
            @Override
            public LiveData<List<TimetableEntry>> apply(final List<StationEntry> stations) {
                final MutableLiveData<List<TimetableEntry>> routeLive = new MutableLiveData<>();
                Runnable tr = new Runnable() {
                    @Override
                    public void run() {
                        // For a null list nothing is posted, so observers keep the last timetable
                        // they received.
                        if(stations!=null) {

                            final List<TimetableEntry> timetable =
                                    calculator.calculate(destinationName, stations);
                            // postValue is used because the calculation runs on the executor
                            // thread.
                            routeLive.postValue(timetable);
                        }
                    }
                };
                executor.execute(tr);
                return routeLive;
            }
        });
    }

    public LiveData<List<TrainScheduleDetail>> getTrainStops(int stationId) {
        return database.getTrainScheduleDao().getLiveSchedules(stationId);
    }

    public LiveData<List<TrainScheduleDetail>> getSchedulesBetween(int stationId, int destStationId) {
        return database.getTrainScheduleDao().getLiveSchedulesByPair(stationId, destStationId);
    }

}
