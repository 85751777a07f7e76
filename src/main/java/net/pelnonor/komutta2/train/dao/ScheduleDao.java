/*
 * Declares schedule storage: inherited insertion of Schedule rows, observable queries that return
 * TrainScheduleDetail lists for a station with extra time or destination arguments, station
 * entries for one train, and a fare row by id.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.train.station.model.Schedule;
import net.pelnonor.komutta2.train.fare.model.FareRow;
import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;

public abstract class ScheduleDao implements Insertable<Schedule> {
    /**
     * Each query returns LiveData, so results reach observers asynchronously rather than as a
     * direct return value.
     */
    public abstract LiveData<List<TrainScheduleDetail>> getLiveSchedules(int stationId);

    public abstract LiveData<List<TrainScheduleDetail>> getLiveSchedulesByStation(int stationId, int stationTime);

    public abstract LiveData<List<TrainScheduleDetail>> getLiveSchedulesByRange(int stationId, int startTime, int destStationId);

    /**
     * Connections are keyed by the train's number, type and line, while every other query takes int
     * station ids.
     */
    public abstract LiveData<List<StationEntry>> getLiveConnections(String trainNo, String trainType, int lineId);

    public abstract LiveData<FareRow> getLiveFareRow(int id);

    public abstract LiveData<List<TrainScheduleDetail>> getLiveSchedulesByPair(int stationId, int destStationId);
}
