/*
 * Wraps the node and corridor DAOs for stop lookups. getShelters turns the LiveData of REAL nodes
 * into one RouteNode per node name, each typed SHELTER. getRoutes and getAllRoutes list the
 * corridors that serve a station, filtered by CType. getNode and observeNode look up one node by
 * name, either synchronously or as LiveData.
 */
package net.pelnonor.komutta2.busway.repository;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.util.EnumValues;

public class StopRepository {
    private AppDatabase database;
    private DiskExecutor appExecutor;

    public StopRepository(AppDatabase database, DiskExecutor appExecutor) {
        this.appExecutor = appExecutor;
        this.database = database;
    }

    public LiveData<List<RouteNode>> getShelters() {
        return Transformations.map(database.getBusNodeDao()
                .getBusNodesByType(NodeType.REAL.getValue()), new Function<List<ArrivalInfo>, List<RouteNode>>() {
            @Override
            public List<RouteNode> apply(List<ArrivalInfo> arrivalInfos) {
                // temp map so we can get all the unique nodes
                final Map<String, RouteNode> routeNodes = new HashMap<>();
                for (ArrivalInfo arrivalInfo : arrivalInfos) {
                    RouteNode routeNode = routeNodes.get(arrivalInfo.getName());
                    if (routeNode == null) {
                        final Node node = Node.toNode(arrivalInfo);
                        // create a new route node
                        routeNode = new RouteNode();
                        // Every node is typed SHELTER, whatever its own data says.
                        routeNode.setType(RNType.SHELTER);
                        routeNode.setNode(node);
                        routeNodes.put(node.getName(), routeNode);
                    }
                }
                // The output order follows the HashMap's values, not the DAO's order.
                return new ArrayList<>(routeNodes.values());
            }
        });
    }

    public List<StopItem> getRoutes(String station, EnumSet<CType> cTypes) {
        // The set of CType values becomes an Integer array for the DAO filter; an empty set gives
        // an empty array.
        final Integer[] integers = EnumValues.toValueArray2(cTypes);
        return database.getBusCorridorDao().getNodesByNameAndTypes(station, integers);
    }

    /**
     * Synchronous query on the caller's thread.
     */
    public ArrivalInfo getNode(String name) {
        return database.getBusNodeDao().findByName(name);
    }

    public LiveData<ArrivalInfo> observeNode(String name) {
        return database.getBusNodeDao().findByNameLive(name);
    }

    public List<StopItem> getAllRoutes(String station) {
        // Covers all five corridor kinds listed here.
        return getRoutes(station, EnumSet.of(CType.MAIN, CType.ALT, CType.TRANSIT, CType.APTB, CType.FEEDER));
    }
}
