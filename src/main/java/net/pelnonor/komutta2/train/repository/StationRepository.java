/*
 * Exposes train-station data from the local database as LiveData, limited to stations whose line
 * value is NodeType.REAL. Name lists come straight from the station DAO. getFilteredStationNames
 * removes the names listed in StationCodes.excludedStations. getRouteNodes turns station rows into
 * one STATION RouteNode per station name. Both mapping functions run each time the DAO LiveData
 * emits, on the main thread as Transformations.map does.
 */
package net.pelnonor.komutta2.train.repository;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.stations.StationCodes;

public class StationRepository {
    private final DiskExecutor executor;

    private final AppDatabase database;

    public StationRepository(AppDatabase database, DiskExecutor executor) {
        this.executor = executor;
        this.database = database;
    }

    public LiveData<List<String>> getStationNames() {
       return database.getTrainStationDao().getStationNamesByLine(NodeType.REAL.getValue());
    }

    public LiveData<TrainStation> getStation(String stationId) {
        return database.getTrainStationDao().getScheduleByTrainNo(stationId);
    }

    public LiveData<List<String>> getFilteredStationNames() {
        LiveData<List<String>> stationNamesLive =
                database.getTrainStationDao().getStationNamesByLine(NodeType.REAL.getValue());

        // The mapping is applied again on every emission, so the filter holds even after the
        // station table changes.
        stationNamesLive = Transformations.map(stationNamesLive, new Function<List<String>, List<String>>() {
            @Override
            public List<String> apply(List<String> stationNameList) {
                // Drop the excluded stations from the list
                for (int i = 0; i < StationCodes.excludedStations.length; i++) {
                    // remove(Object) changes the DAO's list in place and drops only the first
                    // match per excluded name. For example, ["Gambir", "Manggarai"] becomes
                    // ["Manggarai"], and excluded names that are not present are ignored.
                    stationNameList.remove(StationCodes.excludedStations[i]);
                }
                return stationNameList;
            }
        });
        return stationNamesLive;
    }

    public LiveData<List<RouteNode>> getRouteNodes() {

        final LiveData<List<TrainStation>> stationLive =
                database.getTrainStationDao().getSchedulesByLine(NodeType.REAL.getValue());

        return Transformations.map(stationLive, new Function<List<TrainStation>, List<RouteNode>>() {
            @Override
            public List<RouteNode> apply(List<TrainStation> trainStations) {
                // Keyed by station name, so repeated rows for one station collapse into the first
                // one seen.
                Map<String, RouteNode> result = new HashMap<>();
                for(TrainStation trainStation : trainStations) {
                    if(result.get(trainStation.getName())==null) {
                        Node node = Node.toNode(trainStation);
                        RouteNode routeNode = new RouteNode();
                        // Every node built here is typed STATION and wraps the Node converted from
                        // the station row.
                        routeNode.setType(RNType.STATION);
                        routeNode.setNode(node);
                        result.put(node.getName(), routeNode);
                    }
                }
                // HashMap value order is unspecified, so the returned list does not keep the DAO's
                // row order.
                return new ArrayList<>(result.values());
            }
        });
    }
}
