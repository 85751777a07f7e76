/*
 * Returns the distance between two named nodes, reading a cached value from NodeDistanceDao first
 * and otherwise computing it from the nodes' locations via NodeDao and storing it in the cache.
 */
package net.pelnonor.komutta.util;

import android.content.Context;
import android.util.Log;

import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.NodeDistanceDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.Node;

public class NodeDistanceManager {

    private final NodeDao nodeDao;
    private final NodeDistanceDao distanceCache;

    public NodeDistanceManager (Context context) {
        nodeDao = DatabaseManager.getInstance(context).getNodeDao();
        distanceCache = DatabaseManager.getInstance(context).getNodeDistanceDao();
    }

    public float getDistance(String sourceNode, String destinationNode) {
        float distance = distanceCache.getDistance(sourceNode, destinationNode);
        // A cached value of zero or less counts as absent, so a genuine zero distance is
        // recomputed and inserted again on every call.
        if (distance <= 0) {
            distance = calculateDistance(sourceNode, destinationNode);
            Log.d("NodeDistanceManager", "getDistance: " + sourceNode + ", " + destinationNode + " " + distance);
            distanceCache.insert(sourceNode, destinationNode, distance);
        }
        return distance;
    }

    public float calculateDistance(String sourceNode, String destinationNode) {
        Node curNode = nodeDao.findByName(sourceNode);
        Node target = nodeDao.findByName(destinationNode);
        // An unknown node name throws instead of returning a distance, so nothing is cached for
        // it.
        if (curNode == null || target == null) {
            throw new RuntimeException("Calculate Distance from or to node is NULL!");
        }
        return curNode.getLocation().distanceTo(target.getLocation());
    }

}
