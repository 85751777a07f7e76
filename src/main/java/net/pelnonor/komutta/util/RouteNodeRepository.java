/*
 * Reads busway routing data from the database DAOs and turns cursors into model lists. Instance
 * methods use the corridor, route and alt-node DAOs fetched in the constructor. The static loaders
 * take a DAO argument, walk its cursor, keep the first row for each name in a HashMap and return
 * the map's values, so their list order is undefined until it is sorted with sortNodesByDistance
 * or sortRouteNodesByDistance. Every loader closes its cursor and yields an empty list when the
 * cursor is null or empty.
 */
package net.pelnonor.komutta.util;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.RouteNodeCursorMapper;
import net.pelnonor.komutta.dao.AltNodeDao;
import net.pelnonor.komutta.dao.GeofenceDao;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.RNType;

public class RouteNodeRepository {

    private CorridorDao corridorDao;
    private RouteDao routeDao;
    private AltNodeDao altNodeDao;



    /**
     * All three DAOs come from the DatabaseManager singleton for this context.
     */
    public RouteNodeRepository(Context context) {
        corridorDao = DatabaseManager.getInstance(context).getCorridorDao();
        routeDao = DatabaseManager.getInstance(context).getRouteDao();
        altNodeDao = DatabaseManager.getInstance(context).getAltNodeDao();
    }

    /**
     * Maps each cursor row to a Corridor through corridorDao.readCorridor, keeping query order and
     * duplicates; a null or empty cursor gives an empty list.
     */
    public List<Corridor> findCorridors(String node, EnumSet<CType> types) {
        List<Corridor> corridors = new ArrayList<>();
        Cursor cursor = corridorDao.queryByNameAndTypes(node, types);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    corridors.add(corridorDao.readCorridor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return corridors;
    }

    /**
     * Active means the corridor types MAIN, ALT and TRANSIT only.
     */
    public List<Corridor> findActiveCorridors(String node) {
        return findCorridors(node, EnumSet.of(CType.MAIN, CType.ALT, CType.TRANSIT));
    }

    /**
     * Only the first matching row is read. The route table is tried first with the full mapper;
     * only when it yields nothing is the alt-node station table tried with the short mapper.
     * Returns null if both miss.
     */
    public RouteNode findRouteNode(String name) {
        Cursor cursor = routeDao.queryByNodeName(name);
        RouteNode node = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                node = RouteNodeCursorMapper.readRouteNode(cursor);
            }
            cursor.close();
        }
        if (node == null) {
            cursor = altNodeDao.findByStationName(name);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    node = RouteNodeCursorMapper.readRouteNodeShort(cursor);
                }
                cursor.close();
            }
        }
        return node;
    }




    /**
     * Visible nodes are deduplicated by the name column: the first row for each name is kept and
     * later rows with that name are skipped.
     */
    public static List<Node> loadBuswayNodes(NodeDao mainDao) {
        Map<String, Node> nodeMap = new HashMap<>();
        Cursor cursor = mainDao.queryVisible();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (nodeMap.get(name) == null) {
                        nodeMap.put(name, mainDao.readNode(cursor));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Loads the shelter-like route types (shelter, half shelter, busway terminal and central
     * terminal); the node is read from the same route cursor row by nodeDao.readNode.
     */
    public static List<Node> loadShelterNodes(RouteDao routeDao, NodeDao nodeDao) {
        Map<String, Node> nodeMap = new HashMap<>();
        Cursor cursor = routeDao.queryByRouteTypes(EnumSet.of(RNType.SHELTER, RNType.HALF_SHELTER, RNType.BW_TERMINAL, RNType.CENTRAL_TERMINAL));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 3 is read by position, so the dedup key depends on the column order
                    // of the queryByRouteTypes result.
                    String key = cursor.getString(3);
                    if (nodeMap.get(key) == null) {
                        nodeMap.put(key, nodeDao.readNode(cursor));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Each distinct geofence name becomes a RouteNode of type STATION that wraps the node read
     * from its first row.
     */
    public static List<RouteNode> loadStationRouteNodes(GeofenceDao geofenceDao) {
        Map<String, RouteNode> nodeMap = new HashMap<>();
        Cursor cursor = geofenceDao.queryAll();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("name"));
                    if (nodeMap.get(key) == null) {
                        Node node = geofenceDao.fromCursor(cursor);
                        RouteNode routeNode = new RouteNode();
                        routeNode.setType(RNType.STATION);
                        routeNode.setNode(node);
                        nodeMap.put(key, routeNode);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Same pattern as the station loader, tagging each distinct angkot node as ANGKOT_NODE_ALL.
     */
    public static List<RouteNode> loadAngkotRouteNodes(AngkotNodeDao angkotNodeDao) {
        Map<String, RouteNode> nodeMap = new HashMap<>();
        Cursor cursor = angkotNodeDao.queryAll();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("name"));
                    if (nodeMap.get(key) == null) {
                        Node node = angkotNodeDao.cursorToNode(cursor);
                        RouteNode routeNode = new RouteNode();
                        routeNode.setType(RNType.ANGKOT_NODE_ALL);
                        routeNode.setNode(node);
                        nodeMap.put(key, routeNode);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Every distinct visible node is tagged SHELTER without checking its route type; deduplication
     * is by the name column.
     */
    public static List<RouteNode> loadShelterRouteNodes(NodeDao nodeDao) {
        Map<String, RouteNode> nodeMap = new HashMap<>();
        Cursor cursor = nodeDao.queryVisible();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("name"));
                    if (nodeMap.get(key) == null) {
                        RouteNode routeNode = new RouteNode();
                        routeNode.setType(RNType.SHELTER);
                        routeNode.setNode(nodeDao.readNode(cursor));
                        nodeMap.put(key, routeNode);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Distinct names from column 3 of the same shelter-type query as loadShelterNodes; the map,
     * with each key equal to its value, acts as a set.
     */
    public static List<String> loadShelterNames(RouteDao routeDao) {
        Map<String, String> nameMap = new HashMap<>();
        Cursor cursor1 = routeDao.queryByRouteTypes(EnumSet.of(RNType.SHELTER, RNType.HALF_SHELTER, RNType.BW_TERMINAL, RNType.CENTRAL_TERMINAL));
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {
                    final String key = cursor1.getString(3);
                    if (nameMap.get(key) == null) {
                        nameMap.put(key, key);
                    }
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        }
        return new ArrayList<>(nameMap.values());
    }

    /**
     * Distinct node names from column 0 of the FEEDER corridor-type query.
     */
    public static List<String> loadFeederNames(RouteDao routeDao) {
        Map<String, String> nameMap = new HashMap<>();
        Cursor cursor1 = routeDao.queryNodeNamesByType(CType.FEEDER);
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {
                    final String key = cursor1.getString(0);
                    if (nameMap.get(key) == null) {
                        nameMap.put(key, key);
                    }
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        }
        return new ArrayList<>(nameMap.values());
    }

    /**
     * As loadFeederNames, but for corridor type APTB.
     */
    public static List<String> loadAptbNames(RouteDao routeDao) {
        Map<String, String> nameMap = new HashMap<>();
        Cursor cursor1 = routeDao.queryNodeNamesByType(CType.APTB);
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {
                    final String key = cursor1.getString(0);
                    if (nameMap.get(key) == null) {
                        nameMap.put(key, key);
                    }
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        }
        return new ArrayList<>(nameMap.values());
    }

    /**
     * Collects the main-line RouteNodes of every corridor, keeping the first one met for each node
     * name; which instance wins depends on the iteration order of allCorridors.
     */
    public static List<RouteNode> uniqueMainNodes(Map<String, CorridorWithNodes> allCorridors) {
        List<CorridorWithNodes> corridorWithNodes = new ArrayList<CorridorWithNodes>(allCorridors.values());
        Map<String, RouteNode> nodeMap = new HashMap<String, RouteNode>();
        for (CorridorWithNodes coridorNodes : corridorWithNodes) {
            for (RouteNode rn : coridorNodes.getMain()) {
                String key = rn.getNode().getName();
                if (nodeMap.get(key) == null) {
                    nodeMap.put(key, rn);
                }
            }
        }
        return new ArrayList<>(nodeMap.values());
    }

    /**
     * Sorts in place, nearest first, by each wrapped node's stored distance; Float.compare puts
     * NaN after all numbers, and Collections.sort keeps equal distances in their current order.
     */
    public static void sortRouteNodesByDistance(List<RouteNode> ShelterNodes) {
        Collections.sort(ShelterNodes, new Comparator<RouteNode>() {
            public int compareDistance(RouteNode o1, RouteNode o2) {
                return Float.compare(o1.getNode().getDistance(), o2.getNode().getDistance());
            }

            @Override
            public int compare(RouteNode o1, RouteNode o2) {
                return compareDistance(o1, o2);
            }
        });
    }

    /**
     * Node counterpart of sortRouteNodesByDistance, with the same ordering rules.
     */
    public static void sortNodesByDistance(List<Node> nodes) {
        Collections.sort(nodes, new Comparator<Node>() {
            public int compareDistance(Node o1, Node o2) {
                return Float.compare(o1.getDistance(), o2.getDistance());
            }

            @Override
            public int compare(Node o1, Node o2) {
                return compareDistance(o1, o2);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // LiveData variants

    public static LiveData<List<String>> shelterNamesLiveData(RouteDao routeDao) {
        // The query runs synchronously here and the value is set once, so observers never see
        // later database changes; setValue requires the main thread, so this must be called there.
        final android.arch.lifecycle.MutableLiveData<List<String>> liveData = new android.arch.lifecycle.MutableLiveData<>();
        liveData.setValue(loadShelterNames(routeDao));
        return liveData;
    }

}
