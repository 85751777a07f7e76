/*
 * Looks up angkot stop rows through the trayek DAO and assembles a route with its main and reverse
 * node lists. The plain lookups return the DAO's LiveData directly. getRouteWithNodes instead runs
 * its node queries on the DiskExecutor and posts the result into a LiveData that it returns at
 * once.
 */
package net.pelnonor.komutta2.angkot.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.util.LikePatternUtil;

public class AngkotStopSource {
    private AppDatabase database;
    private DiskExecutor converter;

    public AngkotStopSource(AppDatabase database, DiskExecutor converter) {
        this.converter = converter;
        this.database = database;
    }

    /**
     * Converts each RouteStop for the given route id and direction into a RouteNode, keeping the
     * DAO's order. Its only caller is the runnable in getRouteWithNodes, so this query runs on the
     * converter's executor.
     */
    private ArrayList<RouteNode> loadRouteNodes(long rid, Direction direction) {
        List<RouteStop> routeStops = database.getAngkotRouteDao().findRoutes(rid, direction.getValue());
        ArrayList<RouteNode> rn_list = new ArrayList<>();
        for (RouteStop rs : routeStops) {
            rn_list.add(RouteNode.toRouteNode(rs));
        }

        return rn_list;
    }

    public LiveData<List<AngkotStop>> getRealStopsByName(String name) {
        name = LikePatternUtil.wrapWithPercent(name);
        // Only rows whose type equals NodeType.REAL match.
        return database.getAngkotTrayekDao().findByNameAndType(name, NodeType.REAL.getValue());
    }

    public LiveData<AngkotStop> getStop(String region, String code) {
        return database.getAngkotTrayekDao().findOneByNameAndRoute(region, code);
    }

    public LiveData<List<AngkotStop>> getStopsByType(RNType type) {
        return database.getAngkotTrayekDao().findAllByType(type.getValue());
    }

    public LiveData<List<AngkotStop>> getStopsByTrayek(TrayekType type) {
        return database.getAngkotTrayekDao().findByType(type.getValue());
    }


    /**
     * The returned LiveData holds no value until the runnable finishes. postValue is used because
     * the value is set from the executor's thread. The label joins vehicleName and vehicleNo with
     * a space, so "Angkot" and "05" give "Angkot 05", and a null part shows as "null". Both node
     * queries use the stop's id.
     */
    public MutableLiveData<AngkotRouteWithNodes> getRouteWithNodes(AngkotStop stop) {
        final MutableLiveData<AngkotRouteWithNodes> routeWithNodes = new MutableLiveData<>();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                AngkotRouteWithNodes routeWithNode = new AngkotRouteWithNodes(stop.getVehicleName() + " " + stop.getVehicleNo());
                routeWithNode.setColor(stop.getColor());
                routeWithNode.setMain(loadRouteNodes(stop.getId(), Direction.MAIN));
                routeWithNode.setReverse(loadRouteNodes(stop.getId(), Direction.REVERSE));

                routeWithNodes.postValue(routeWithNode);
            }
        };

        converter.execute(r);

        return routeWithNodes;
    }

    public LiveData<List<AngkotStop>> getStopsByCode(String code) {
        return database.getAngkotTrayekDao().findByName(code);
    }

    public LiveData<List<AngkotStop>> getStopsByPair(String region, String code) {
        return database.getAngkotTrayekDao().findAllByNameAndRoute(region, code);
    }
}
