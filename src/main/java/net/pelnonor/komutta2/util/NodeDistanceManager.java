/*
 * Gives the distance between two stops by name. It reads the stored distance first; otherwise it
 * computes the distance from the stops' coordinates and stores the result. calculateDistance looks
 * up both stops through the bus node DAO, so both names must exist there.
 */
package net.pelnonor.komutta2.util;

import android.util.Log;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta2.busway.model.FareInfo;
import net.pelnonor.komutta2.main.db.AppDatabase;

public class NodeDistanceManager {

    private AppDatabase database;

    public NodeDistanceManager(AppDatabase database) {
        this.database = database;
    }

    /**
     * A stored value of 0 or less counts as missing. A pair whose distance comes out as 0 is
     * therefore computed and inserted again on each call.
     */
    public float getDistance(String originStopName, String destinationStopName) {
        float distance = database.getBusNodeDistanceDao()
                .getDistance(originStopName, destinationStopName);

        // No stored distance yet: calculate it and store it for later lookups
        if (distance <= 0) {
            distance = calculateDistance(originStopName, destinationStopName);

            Log.d("RoomNodeDistanceManager", "getDistance: " + originStopName + ", " + destinationStopName
                    + " " + distance);
            FareInfo info = new FareInfo();
            info.setOrigin(originStopName);
            info.setDest(destinationStopName);
            info.setDistance(distance);

            database.getBusNodeDistanceDao().insert(info);
        }

        return distance;
    }

    public float calculateDistance(String originStopName, String destinationStopName) {
        Node origin = Node.toNode(database.getBusNodeDao().findByName(originStopName));
        Node destination = Node.toNode(database.getBusNodeDao().findByName(destinationStopName));

        if (origin != null && destination != null) {
            // Location.distanceTo gives the approximate distance in meters.
            return origin.getLocation().distanceTo(destination.getLocation());

        } else {
            // If either node is null this throws, and getDistance then stores nothing.
            throw new RuntimeException("Calculate Distance from or to node is NULL!");
        }
    }
}
