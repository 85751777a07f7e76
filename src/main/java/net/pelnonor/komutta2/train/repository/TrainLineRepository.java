/*
 * Builds TrainLine objects, each with a name, a colour code and its RouteNodes, from the line and
 * line-station DAOs. loadTrainLine runs blocking queries, so both public builders call it inside
 * Runnables on the DiskExecutor and hand results back through postValue. getStationMap rebuilds a
 * map of every line, keyed by name, whenever the line list changes. getTrainLine loads a single
 * line once.
 */
package net.pelnonor.komutta2.train.repository;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.transit.line.TrainLine;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.station.model.StationSummary;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.fare.model.LineStation;

public class TrainLineRepository {

    private AppDatabase database;
    private DiskExecutor executor;

    public TrainLineRepository(AppDatabase database, DiskExecutor executor) {
        this.database = database;
        this.executor = executor;
    }

    /**
     * Returns one RouteNode per LineStation, in the order the DAO returns them; a line with no
     * stations gives an empty list.
     */
    private ArrayList<RouteNode> loadTrainLine(int lineId) {
        Log.d("TrainLineRepository", "Get train line from db: "+lineId);
        List<LineStation> lineStations = database.getTrainLineStationDao().findStationsByLine(lineId);
        ArrayList<RouteNode> lineRNList = new ArrayList<>();
        for (LineStation lineStation: lineStations) {
            RouteNode trainLiteNode = RouteNode.toRouteNode(lineStation);
            lineRNList.add(trainLiteNode);
        }
        return lineRNList;
    }
    public LiveData<Map<String, TrainLine>> getStationMap() {

        final LiveData<List<StationSummary>> allStationsLive = database.getTrainLineDao().getAllLines();

        final LiveData<Map<String, TrainLine>> stationMapLive
                = Transformations.switchMap(allStationsLive, new Function<List<StationSummary>, LiveData<Map<String, TrainLine>>>() {
            @Override
            public LiveData<Map<String, TrainLine>> apply(final List<StationSummary> stations) {
                final MutableLiveData<Map<String, TrainLine>> mapLive = new MutableLiveData<>();
                Runnable taskRunner = new Runnable() {
                    @Override
                    public void run() {
                        Map<String, TrainLine> stationMap = new HashMap<>();
                        for (StationSummary trainLite : stations) {
                            TrainLine trainLine = new TrainLine(trainLite.getName());
                            trainLine.setCode(trainLite.getColor());
                            trainLine.setRouteNodes(loadTrainLine(trainLite.getId()));
                            // Keys are line names; a later summary with the same name replaces the
                            // earlier one.
                            stationMap.put(trainLine.getName(), trainLine);
                        }
                        // postValue is needed because this runs on the executor thread; setValue
                        // would throw off the main thread.
                        mapLive.postValue(stationMap);
                    }
                };
                executor.execute(taskRunner);

                return mapLive;
            }
        });
        return stationMapLive;
    }

    /**
     * The argument is passed to findByName and also becomes the TrainLine's name. If findByName
     * returns null, getColor throws inside the Runnable and lineLive never receives a value.
     */
    public MutableLiveData<TrainLine> getTrainLine(final String stationId) {

        final MutableLiveData<TrainLine> lineLive = new MutableLiveData<>();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<RouteNode> lineRnList = new ArrayList<>();
                TrainLine trainLine = new TrainLine(stationId);
                StationSummary trainLite = database.getTrainLineDao().findByName(stationId);
                trainLine.setCode(trainLite.getColor());
                trainLine.setRouteNodes(loadTrainLine(trainLite.getId()));
                lineLive.postValue(trainLine);
            }
        };

        // The LiveData is returned before the Runnable finishes, so observers get the line only
        // after the background load posts it.
        executor.execute(r);
        return lineLive;
    }

    public LiveData<TrainStation> getStation(String stationId) {
        return database.getTrainStationDao().getScheduleByTrainNo(stationId);
    }
}
