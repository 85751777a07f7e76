/*
 * Declares the query contract for `TrainStation` rows, each returning LiveData: stations by line,
 * one by train number, and station names by line, plus inherited `Insertable` writes.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.lifecycle.LiveData;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.train.station.model.TrainStation;

import java.util.List;

public abstract class TrainScheduleQueries implements Insertable<TrainStation> {

    public abstract LiveData<List<TrainStation>> getSchedulesByLine(int lineId);

    public abstract LiveData<TrainStation> getScheduleByTrainNo(String name);

    public abstract LiveData<List<String>> getStationNamesByLine(int id);

}
