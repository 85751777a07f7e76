/*
 * Finds a one-corridor ride between two stops and measures node lists. searchDirectRoute asks the
 * DAO for the corridors the two stops share, filters those rows by operating days and hours at the
 * given moment, loads the stop names between each row's start and end index through
 * queryNodeNames, and picks the shortest. sumDistances totals stop-to-stop distances along any
 * list of names.
 */
package net.pelnonor.komutta.busway.graph;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.util.NodeDistanceManager;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class DirectRouteEngine {

    /**
     * Adds the distance of each consecutive pair, so [A, B, C] gives d(A,B) + d(B,C). An empty
     * list or a one-name list gives 0.0. A new NodeDistanceManager is built on every call.
     */
    public static double sumDistances(List<String> nodeList, Context ctx) {
        NodeDistanceManager distMan = new NodeDistanceManager(ctx);
        String previous = null;
        double sumDistance = 0.0;

        for (String current : nodeList) {
            if (previous != null) {
                sumDistance += distMan.getDistance(previous, current);
            }
            previous = current;
        }

        return sumDistance;
    }

    /**
     * Collects column 0 of each row in cursor order. A null cursor or an empty result gives an
     * empty list, and the cursor is closed before returning.
     */
    public static List<String> queryNodeNames(Long corridorId, int startIdx, int endIdx, RouteDao mSBRouteDao) {
        Cursor cursor;
        List<String> directNodeList = new ArrayList<>();
        cursor = mSBRouteDao.queryNodeNamesBetween(corridorId, startIdx, endIdx);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    directNodeList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return directNodeList;
    }

    /**
     * Rows of MAIN and ALT corridors that run on the current day and hour become subroutes, with
     * node A before node B. Returns the subroute with the fewest nodes, keeping the first on ties,
     * or null when none qualifies.
     */
    public static Subroute searchDirectRoute(Node nodeA, Node nodeB, RouteDao mBWRouteDao, LocalDateTime now) {
        // Find if the two selected stops are for the same corridor
        Log.d("DirectRouteEngine", "searchDirectRoute: for corridor that includes nodes id " + nodeA.getId() + " and " + nodeB.getId());

        List<Subroute> subroutes = new ArrayList<>();
        Cursor cursor;
        EnumSet<CType> excludes = EnumSet.of(CType.MAIN, CType.ALT);

        LocalTime timeOfDay = now.toLocalTime();
        LocalDate dayOfWeek = now.toLocalDate();
        // One formatter is built per call and shared by every row's hours check.
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");

        cursor = mBWRouteDao.queryCommonCorridors(nodeA.getId(), nodeB.getId(), excludes);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Columns read from each row are 0 route id, 1 start index, 2 end index, 3
                    // corridor name, 4 operating hours and 5 operating days.
                    String currentCorridorName = (cursor.getString(3));

                    // Days are tested before hours, and a row that fails either test reaches the
                    // skip log below.
                    if (!OperatingConstraints.matchesOpDays(cursor.getString(5), dayOfWeek)) {
                        // opDays doesn't match
                    } else if (!OperatingConstraints.matchesOpHours(cursor.getString(4), timeOfDay, timeFormat)) {
                        // opHours doesn't match
                    } else {
                        long routeId = cursor.getLong(0);
                        int startIdx = cursor.getInt(1);
                        int endIdx = cursor.getInt(2);
                        Log.d("DirectRouteEngine", "searchDirectRoute: get subroute for " + currentCorridorName);
                        Subroute route = new Subroute();
                        route.setName(currentCorridorName);
                        // Runs one more query for each matching row to fetch that corridor's stops
                        // from startIdx to endIdx.
                        route.setNodes(queryNodeNames(routeId, startIdx, endIdx, mBWRouteDao));
                        subroutes.add(route);
                        // In a do-while loop, continue jumps to the moveToNext condition, so the
                        // cursor still advances and only the skip log is bypassed.
                        continue;
                    }

                    Log.d("DirectRouteEngine", "searchDirectRoute: Skipping " + currentCorridorName + " for corridor that includes this node");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Log.d("DirectRouteEngine", "searchDirectRoute: Subroutes found " + subroutes.size());

        int j = 0;
        Subroute shortestRoute = null;
        for (Subroute route : subroutes) {
            ++j;
            if (shortestRoute == null) {
                shortestRoute = route;
            } else {
                // The comparison is strict, so with node counts 5, 3, 3 the second subroute is
                // kept.
                if (shortestRoute.getNodes().size() > route.getNodes().size()) {
                    shortestRoute = route;
                }
            }

            // Logs the size of the best subroute so far, not the size of the one just examined.
            Log.d("DirectRouteEngine", "searchDirectRoute: subroute " + j + " size : " + shortestRoute.getNodes().size());
        }
        return shortestRoute;
    }
}
