/*
 * Reads bus corridors and their stops from the AppDatabase DAOs and shapes them for the UI. Some
 * methods return DAO-driven LiveData reshaped with Transformations. Others run their database work
 * as a Runnable on the DiskExecutor and post the result into a new MutableLiveData. The rest are
 * plain synchronous DAO calls on the caller's thread. buildCorridor is the shared step behind
 * loadCorridor and getCorridorMap: it loads MAIN and REVERSE stops through loadRouteStops.
 * getCorridorMap chains the merged MAIN and ALT list from getMainAndAltCorridors into a background
 * build of every corridor, keyed by name.
 */
package net.pelnonor.komutta2.busway.repository;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.NaturalOrderComparator;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

public class CorridorRepository {
    /**
     * Source of every DAO used here; all queries go through it.
     */
    private AppDatabase database;
    /**
     * Runs the Runnables built by searchRoute, loadCorridor and getCorridorMap, so their DAO work
     * happens off the calling thread.
     */
    private DiskExecutor appExecutor;

    public CorridorRepository(AppDatabase database, DiskExecutor appExecutor) {
        this.appExecutor = appExecutor;
        this.database = database;
    }

    /**
     * Converts each RouteStop of one route id and direction into a RouteNode, keeping the DAO's
     * order. It queries synchronously, so in this class it only runs through buildCorridor.
     */
    private ArrayList<RouteNode> loadRouteStops(long routeId, Direction direction, AppDatabase database) {
        final List<RouteStop> mainStops = database.getBusRouteDao().getStops(routeId, direction.getValue());
        final ArrayList<RouteNode> nodes = new ArrayList<>();
        for (RouteStop mainStop : mainStops) {
            final RouteNode routeNode = RouteNode.toRouteNode(mainStop);
            nodes.add(routeNode);
        }
        return nodes;
    }

    /**
     * Every corridor but the TRANSIT ones, each set to view type 1 and sorted by title with
     * NaturalOrderComparator. The DAO's own items are changed in place, then copied into a new list.
     */
    public LiveData<List<StopItem>> getTransitCorridors() {
        // Transformations.map runs this function on the main thread each time the DAO LiveData
        // emits, and the new sorted list replaces the previous one.
        return Transformations.map(database.getBusCorridorDao().watchNodesByType(CType.TRANSIT.getValue()), new Function<List<StopItem>, List<StopItem>>() {
            @Override
            public List<StopItem> apply(final List<StopItem> stopItems) {
                List<StopItem> newLists = new ArrayList<>();
                for (StopItem stopItem : stopItems) {
                    stopItem.setViewType(1);
                    newLists.add(stopItem);
                }
                final NaturalOrderComparator naturalOrderComparator = new NaturalOrderComparator();
                Collections.sort(newLists, new Comparator<StopItem>() {
                    @Override
                    public int compare(StopItem d1, StopItem d2) {
                        return naturalOrderComparator.compare(d1.getTitle(), d2.getTitle());
                    }
                });
                return newLists;
            }
        });
    }

    /**
     * The result LiveData has no value until the Runnable finishes and posts it. The list is
     * captured by reference and read later on the executor thread, so the caller must not change
     * it after this call.
     */
    public MutableLiveData<CorridorWithNodes> searchRoute(List<String> list) {
        final List<String> names = list;
        final MutableLiveData<CorridorWithNodes> result = new MutableLiveData<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<RouteNode> mainRoutes = new ArrayList<>();
                for (String name : names) {
                    // Names are handled in list order, so the main list keeps the caller's order;
                    // for example ["A","B"] gives nodes A then B.
                    ArrivalInfo arrivalInfo = database.getBusNodeDao().findByName(name);
                    Node node = Node.toNode(arrivalInfo);
                    // find the rnodes
                    RouteNode routeNode = new RouteNode();
                    routeNode.setNode(node);
                    // The route node type is looked up separately from the node, through the route
                    // that getRoute returns for the node's id, and converted with RNType.toEnum.
                    RNType rnType = RNType.toEnum(database.getBusRouteDao().getRoute(node.getId()).getType());
                    routeNode.setType(rnType);
                    mainRoutes.add(routeNode);
                }
                // Only the main list is filled; the reverse list is never set for a searched
                // route.
                final CorridorWithNodes corridorWithNodes = new CorridorWithNodes("Searched Route");
                corridorWithNodes.setMain(mainRoutes);
                result.postValue(corridorWithNodes);
            }
        };
        appExecutor.execute(runnable);
        return result;
    }

    /**
     * Synchronous query on the caller's thread, unlike the watch* methods that return LiveData.
     */
    public List<StopItem> getCorridors(CType cType) {
        return database.getBusCorridorDao().getNodesByCorridor(cType.getValue());
    }

    /**
     * The StopItem's title becomes the corridor name, its subtitle the colour, and its item id is
     * the route id for both directions. This makes two DAO queries on the calling thread, so
     * loadCorridor and getCorridorMap call it inside executor Runnables.
     */
    public CorridorWithNodes buildCorridor(final StopItem stop) {
        final CorridorWithNodes corridor = new CorridorWithNodes(stop.getTitle());
        corridor.setColor(stop.getSubtitle());
        ArrayList<RouteNode> mainNodes = loadRouteStops(stop.getItemId(), Direction.MAIN, database);
        ArrayList<RouteNode> reverseNodes = loadRouteStops(stop.getItemId(), Direction.REVERSE, database);
        corridor.setMain(mainNodes);
        corridor.setReverse(reverseNodes);
        return corridor;
    }

    /**
     * Synchronous lookup of a single corridor by name.
     */
    public StopItem getCorridor(String name) {
        return database.getBusCorridorDao().getNodeByName(name);
    }

    /**
     * Each source's latest list is kept, and the shared items list is rebuilt from both after each
     * change from either source; the mediator then emits the whole combined list.
     */
    public LiveData<List<StopItem>> getMainAndAltCorridors() {
        // Each call makes new lists and a new mediator, and both observers below share them. The
        // two per-source lists hold each source's latest emission, and items is rebuilt from them,
        // main first. Example: main emits [A,B], giving [A,B]; alt emits [C], giving [A,B,C]; main
        // then emits [B], giving [B,C].
        final List<StopItem> items = new ArrayList<>();
        final List<StopItem> mainItems = new ArrayList<>();
        final List<StopItem> altItems = new ArrayList<>();
        final LiveData<List<StopItem>> mainLiveData = database.getBusCorridorDao().watchNodesByCorridor(CType.MAIN.getValue());
        final LiveData<List<StopItem>> altLiveData = database.getBusCorridorDao().watchNodesByCorridor(CType.ALT.getValue());
        final MediatorLiveData<List<StopItem>> listMediatorLiveData = new MediatorLiveData<>();
        listMediatorLiveData.addSource(mainLiveData, new Observer<List<StopItem>>() {
            @Override
            public void onChanged(List<StopItem> stopItems) {
                mainItems.clear();
                mainItems.addAll(stopItems);
                items.clear();
                items.addAll(mainItems);
                items.addAll(altItems);
                // The same items instance is set on every change, so the map below must copy it
                // before sorting.
                listMediatorLiveData.setValue(items);
            }
        });
        listMediatorLiveData.addSource(altLiveData, new Observer<List<StopItem>>() {
            @Override
            public void onChanged(List<StopItem> optionalStopItems) {
                altItems.clear();
                altItems.addAll(optionalStopItems);
                items.clear();
                items.addAll(mainItems);
                items.addAll(altItems);
                listMediatorLiveData.setValue(items);
            }
        });
        // Sorts a copy, so the shared combined list keeps its insertion order. View type and
        // natural-order sort are the same as in getTransitCorridors.
        return Transformations.map(listMediatorLiveData, new Function<List<StopItem>, List<StopItem>>() {
            @Override
            public List<StopItem> apply(List<StopItem> stopItems) {
                List<StopItem> newList = new ArrayList<>();
                for (StopItem stopItem : stopItems) {
                    // setViewType mutates the shared StopItem objects, so the entries in the
                    // combined list carry view type 1 as well.
                    stopItem.setViewType(1);
                    newList.add(stopItem);
                }
                final NaturalOrderComparator naturalOrderComparator = new NaturalOrderComparator();
                Collections.sort(newList, new Comparator<StopItem>() {
                    @Override
                    public int compare(StopItem d1, StopItem d2) {
                        return naturalOrderComparator.compare(d1.getTitle(), d2.getTitle());
                    }
                });
                return newList;
            }
        });
    }

    /**
     * Wraps buildCorridor in an executor Runnable and posts its result once. Observers see no
     * value until the two stop queries finish.
     */
    public MutableLiveData<CorridorWithNodes> loadCorridor(final StopItem corridor) {
        final MutableLiveData<CorridorWithNodes> result = new MutableLiveData<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CorridorWithNodes corridorWithNodes = buildCorridor(corridor);
                result.postValue(corridorWithNodes);
            }
        };
        appExecutor.execute(runnable);
        return result;
    }

    /**
     * Falls back to white ("#FFFFFF") when the DAO finds no colour for the name. The declared
     * android.database.SQLException is unchecked.
     */
    public String getColor(String corridorName) throws SQLException {
        String color = database.getBusCorridorDao().getColorByName(corridorName);
        if (color == null) {
            return "#FFFFFF";
        }
        return color;
    }

    /**
     * Each time the combined list emits, switchMap drops the previous inner LiveData and starts a
     * new background build, so only the latest build reaches observers.
     */
    public LiveData<Map<String, CorridorWithNodes>> getCorridorMap() {
        final LiveData<List<StopItem>> all = getMainAndAltCorridors();
        return Transformations.switchMap(all, new Function<List<StopItem>, LiveData<Map<String, CorridorWithNodes>>>() {
            @Override
            public LiveData<Map<String, CorridorWithNodes>> apply(final List<StopItem> stops) {
                final MutableLiveData<Map<String, CorridorWithNodes>> result = new MutableLiveData<>();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Map<String, CorridorWithNodes> corridorWithNodeMap = new HashMap<>();
                        // One buildCorridor call, and so two stop queries, is made for every
                        // corridor in the list.
                        for (StopItem stop : stops) {
                            CorridorWithNodes corridorWithNodes = buildCorridor(stop);
                            // Keyed by corridor name, which is the StopItem title. If two items
                            // share a title, the later one replaces the earlier one, and the
                            // sorted order of the input is not kept in the HashMap.
                            corridorWithNodeMap.put(corridorWithNodes.getName(), corridorWithNodes);
                        }
                        result.postValue(corridorWithNodeMap);
                    }
                };
                appExecutor.execute(runnable);
                return result;
            }
        });
    }
}
