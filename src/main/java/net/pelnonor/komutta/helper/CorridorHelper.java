/*
 * Reads busway corridors and their route nodes from DAO cursors and shapes them for display and
 * search. Corridors are selected by CType and each one gets view type 1; the list methods other
 * than getCorridorsByType also sort the result by name with NaturalOrderComparator.
 * getCorridorNodes supplies the node lists, which buildCorridorWithNodes and
 * buildCorridorWithReverse wrap into CorridorWithNodes, and getCorridorsWithNodes collects those
 * into a map keyed by name. The two search builders turn a sequence of node names into a single
 * CorridorWithNodes named "Searched Route". Every cursor is closed after reading, and a null
 * cursor gives an empty result.
 */
package net.pelnonor.komutta.helper;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.BWResultValues;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.NaturalOrderComparator;

public class CorridorHelper {

  public static ArrayList<RouteNode> getCorridorNodes(long corridorId, RouteDao routeDao,
      Direction direction) {
    // Rows are mapped one to one into RouteNodes, in the order the DAO returns them. A null or
    // empty cursor gives an empty list.
    Cursor cursor = routeDao.queryByCorridorDirection(corridorId, direction);
    ArrayList<RouteNode> routeNodes = new ArrayList<>();

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          routeNodes.add(RouteNodeCursorMapper.readRouteNode(cursor));
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }

    return routeNodes;
  }

  /**
   * Returns the main and alternative corridors, sorted by name
   */
  public static List<Corridor> getAllCorridors(CorridorDao corridorDao) {
    List<Corridor> data;

    // Get all corridors
    data = getCorridorsByType(corridorDao, CType.MAIN);
    data.addAll(getCorridorsByType(corridorDao, CType.ALT));

    // Do natural sort, so we get Kopaja 6B to come before Kopaja 6C
    final NaturalOrderComparator comparator = new NaturalOrderComparator();
    // Sorting happens after both types are merged, so MAIN and ALT corridors are mixed by name
    // rather than listed with MAIN first.
    Collections.sort(data, new Comparator<Corridor>() {
      @Override
      public int compare(Corridor o1, Corridor o2) {
        return comparator.compare(o1.getName(), o2.getName());
      }
    });

    return data;
  }

  public static List<Corridor> getCorridorsByType(CorridorDao corridorDao, CType type) {
    List<Corridor> corridors = new ArrayList<>();
    Cursor cursor = corridorDao.queryByType(type);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Corridor corridor = corridorDao.readCorridor(cursor);
          // Results stay in cursor order and are not sorted here; getAllCorridors sorts them
          // afterwards.
          corridor.setViewType(1);
          corridors.add(corridor);
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }

    return corridors;
  }

  /**
   * Filters the routes map down to the given keys
   */
  public static Map<String, CorridorWithNodes> filterCorridors(Map<String, CorridorWithNodes> routes,
      List<String> filters) {
    // Each filter becomes a key. A filter that is not in routes maps to null, and repeated filters
    // collapse into one entry.
    Map<String, CorridorWithNodes> filteredRoutes = new HashMap<>();
    for (String filter : filters) {
      filteredRoutes.put(filter, routes.get(filter));
    }
    return filteredRoutes;
  }

  /**
   * Builds corridor data with the routes/nodes. This can be used for the corridor map display
   */
  public static Map<String, CorridorWithNodes> getCorridorsWithNodes(CorridorDao corridorDao,
      RouteDao routeDao) {
    // Keys are corridor names, so when two corridors share a name, the one later in the sorted
    // list replaces the earlier one.
    Map<String, CorridorWithNodes> cRoutes = new HashMap<>();

    //Build the corridors
    for (Corridor corridor : getAllCorridors(corridorDao)) {
      CorridorWithNodes crWithNodes = buildCorridorWithNodes(corridor, routeDao);

      cRoutes.put(crWithNodes.getName(), crWithNodes);
    }

    return cRoutes;
  }

  public static CorridorWithNodes buildSearchResult(NodeDao nodeDao, RouteDao routeDao,
      ArrayList<BWResultValues> bwResultValues) {
    Node node;
    Cursor cursor;
    RouteNode routeNode;
    ArrayList<RouteNode> routeNodes = new ArrayList<>();

    for (BWResultValues bwResultValue : bwResultValues) {
      // Only the first node row with this name is used. A name with no node row, or whose node has
      // no route row, is skipped, so the result can be shorter than the input.
      cursor = nodeDao.queryByName(bwResultValue.getNodeName());

      routeNode = null;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          node = nodeDao.readNode(cursor);
          routeNode = new RouteNode();
          routeNode.setNode(node);
        }
        cursor.close();
      }

      if (routeNode != null) {
        cursor = routeDao.queryByNode(routeNode.getNode().getId());
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            // The type comes from the type column of the first route row for that node, converted
            // with RNType.toEnum.
            routeNode.setType(RNType.toEnum(cursor.getInt(cursor.getColumnIndex("type"))));
            routeNodes.add(routeNode);
          }
          cursor.close();
        }
      }
    }

    // Nodes go into main in input order. For example, names A, B, C where B has no node row give
    // main [A, C]. No reverse list is set here.
    CorridorWithNodes cRouteNode = new CorridorWithNodes("Searched Route");
    cRouteNode.setMain(routeNodes);
    return cRouteNode;
  }

  public static CorridorWithNodes buildSearchResultFromNames(NodeDao nodeDao, RouteDao routeDao,
      List<String> nodeNames) {
    Node node;
    Cursor cursor;
    RouteNode routeNode;
    ArrayList<RouteNode> routeNodes = new ArrayList<>();

    for (String nodeName : nodeNames) {
      // Same lookup as buildSearchResult, except that the names come directly from the list
      // instead of from BWResultValues.
      cursor = nodeDao.queryByName(nodeName);

      routeNode = null;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          node = nodeDao.readNode(cursor);
          routeNode = new RouteNode();
          routeNode.setNode(node);
        }
        cursor.close();
      }

      if (routeNode != null) {
        cursor = routeDao.queryByNode(routeNode.getNode().getId());
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            routeNode.setType(RNType.toEnum(cursor.getInt(cursor.getColumnIndex("type"))));
            routeNodes.add(routeNode);
          }
          cursor.close();
        }
      }
    }

    CorridorWithNodes cRouteNode = new CorridorWithNodes("Searched Route");
    cRouteNode.setMain(routeNodes);
    return cRouteNode;
  }

  public static CorridorWithNodes buildCorridorWithNodes(Corridor corridor, RouteDao routeDao) {
    CorridorWithNodes crWithNodes = new CorridorWithNodes(corridor.getName());
    crWithNodes.setColor(corridor.getColor());
    // A single query with Direction.ALL fills main; nothing is put into reverse.
    crWithNodes.setMain(getCorridorNodes(corridor.getId(), routeDao, Direction.ALL));

    return crWithNodes;
  }

  public static List<Corridor> getFeederCorridors(CorridorDao corridorDao) {
    List<Corridor> corridors = new ArrayList<>();
    // Same read as getCorridorsByType with CType.FEEDER, but this result is also sorted by name.
    Cursor cursor = corridorDao.queryByType(CType.FEEDER);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Corridor corridor = corridorDao.readCorridor(cursor);
          corridor.setViewType(1);
          corridors.add(corridor);
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }

    // Do natural sort, so we get Kopaja 6B to come before Kopaja 6C
    final NaturalOrderComparator comparator = new NaturalOrderComparator();
    Collections.sort(corridors, new Comparator<Corridor>() {
      @Override
      public int compare(Corridor o1, Corridor o2) {
        return comparator.compare(o1.getName(), o2.getName());
      }
    });
    return corridors;
  }

  public static CorridorWithNodes buildCorridorWithReverse(Corridor corridor, RouteDao routeDao) {
    CorridorWithNodes crWithNodes = new CorridorWithNodes(corridor.getName());
    crWithNodes.setColor(corridor.getColor());
    // Two separate queries fill main with MAIN-direction nodes and reverse with REVERSE-direction
    // nodes.
    crWithNodes.setMain(getCorridorNodes(corridor.getId(), routeDao, Direction.MAIN));
    crWithNodes.setReverse(getCorridorNodes(corridor.getId(), routeDao, Direction.REVERSE));
    return crWithNodes;
  }

  public static List<Corridor> getTjdbCorridors(CorridorDao corridorDao) {
    Log.d("CorridorHelper", "getTjdb: ");
    List<Corridor> corridors = new ArrayList<>();
    // Reads CType.APTB corridors and logs each name, then sorts them by name the same way as
    // getFeederCorridors.
    Cursor cursor = corridorDao.queryByType(CType.APTB);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Corridor corridor = corridorDao.readCorridor(cursor);
          Log.d("CorridorHelper", "getTjdb: " + corridor.getName());
          corridor.setViewType(1);
          corridors.add(corridor);
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }

    // Do natural sort, so we get Kopaja 6B to come before Kopaja 6C
    final NaturalOrderComparator comparator = new NaturalOrderComparator();
    Collections.sort(corridors, new Comparator<Corridor>() {
      @Override
      public int compare(Corridor o1, Corridor o2) {
        return comparator.compare(o1.getName(), o2.getName());
      }
    });
    return corridors;
  }
}
