/*
 * Finds direct, single-corridor trips between two stops using the Room database, and measures a
 * path by summing stop-to-stop distances. searchDirectRoute asks the bus route DAO for segments of
 * main, alt, feeder and APTB corridors that contain both stop ids. It then drops trips not running
 * at the query date and time, loads each remaining trip's stop names, and returns the trip with
 * the fewest stops. computeRouteWeight works on its own and can be applied to any such list of
 * names.
 */
package net.pelnonor.komutta2.busway.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.pelnonor.komutta.busway.graph.OperatingConstraints;
import net.pelnonor.komutta.busway.graph.Subroute;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta2.busway.data.db.TripRecord;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.util.EnumValues;
import net.pelnonor.komutta2.util.NodeDistanceManager;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public class RoomDirectRouteEngine {

  public static double computeRouteWeight(AppDatabase database, List<String> nodeNames) {
    NodeDistanceManager distanceManager = new NodeDistanceManager(database);

    // Adds the distance of each consecutive pair. For [A, B, C] the result is distance(A, B) +
    // distance(B, C), and an empty or single-name list returns 0.
    double runningDistance = 0;
    String previousNode = null;

    for (String node : nodeNames) {
      if (previousNode != null) {
        float graphWeight = distanceManager.getDistance(previousNode, node);
        runningDistance = runningDistance + graphWeight;
      }
      previousNode = node;
    }

    return runningDistance;
  }

  public static Subroute searchDirectRoute(AppDatabase database,
                                           Node origin,
                                           Node destination,
                                           LocalDateTime queryTime) {
    Log.d("RoomDirectRouteEngine", "searchDirectRoute: for corridor that includes " +
        "nodes id " + origin.getId() + " and " + destination.getId());
    List<Subroute> results = new ArrayList<>();
    LocalTime time = queryTime.toLocalTime();
    org.threeten.bp.LocalDate date = queryTime.toLocalDate();
    org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("HH:mm");

    // Transit corridors are left out of the direct-route search.
    Integer[] allowedTypes = EnumValues.toValueArray2(
        EnumSet.of(CType.MAIN, CType.ALT, CType.FEEDER, CType.APTB));
    List<TripRecord> trips = database.getBusRouteDao()
        .getSegments(((int) origin.getId()), ((int) destination.getId()),
            allowedTypes);
    for (TripRecord tr : trips) {

      // Skip operating on the wrong time / date
      if (!OperatingConstraints.matchesOpDays(tr.opDays, date)) {
        Log.d("RoomDirectRouteEngine", "searchDirectRoute: Skipping " + tr.corridorName + " for corridor that includes this node");
        continue;
      }
      if (!OperatingConstraints.matchesOpHours(tr.opHours, time, formatter)) {
        Log.d("RoomDirectRouteEngine", "searchDirectRoute: Skipping " + tr.corridorName + " for corridor that includes this node");
        continue;
      }

      Subroute subroute = new Subroute();
      subroute.setName(tr.corridorName);
      Log.d("RoomDirectRouteEngine", "searchDirectRoute: get subroute for " + tr.corridorName);
      // The stop names are taken from the trip's corridor between the trip's mapOrder1 and
      // mapOrder2.
      subroute.setNodes(database.getBusRouteDao().getNames(
          ((int) tr.corridorId), tr.mapOrder1, tr.mapOrder2));
      results.add(subroute);
    }
    Log.d("RoomDirectRouteEngine", "searchDirectRoute: Subroutes found " + results.size());

    // Picks the subroute with the fewest nodes, not the shortest distance, and keeps the earlier
    // one on a tie. Returns null when no trip passes the filters. The log line reports the size of
    // the current best subroute, not of each candidate.
    Subroute lowestWeight = null;
    int x = 0;
    for (Subroute subroute : results) {
      x++;
      if (lowestWeight == null) {
        lowestWeight = subroute;
      } else {
        if (lowestWeight.getNodes().size() > subroute.getNodes().size()) {
          lowestWeight = subroute;
        }
      }
      Log.d("RoomDirectRouteEngine", "searchDirectRoute: subroute "+ x +" size : " + lowestWeight.getNodes().size());
    }
    return lowestWeight;
  }
}
