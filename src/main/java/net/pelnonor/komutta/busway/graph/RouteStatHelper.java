/*
 * Debug helpers for route results. They total the weights along a JGraphT edge path and count
 * names that lack "Dummy". While the enabled flag is set, they also log node totals for an edge
 * path and node counts per corridor for labelled items. The print methods only log.
 */
package net.pelnonor.komutta.busway.graph;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelnonor.komutta.busway.model.BWResultValues2;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;

public class RouteStatHelper {

    /**
     * Gates both print methods, and no method here changes it.
     */
    private static boolean enabled = true;

    /**
     * A null or empty list gives 0. Otherwise each edge's weight in g is added in list order.
     */
    public static double sumWeights(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> g, List<DefaultWeightedEdge> nodeList) {
        if (nodeList == null || nodeList.size() == 0) {
            return 0;
        }

        double sumWeight = 0.0;
        for (int i = 0; i < nodeList.size(); i++) {
            DefaultWeightedEdge v = nodeList.get(i);
            sumWeight += g.getEdgeWeight(v);
        }

        return sumWeight;
    }

    /**
     * Uses a case-sensitive substring test, so [A, Dummy1, B] counts 2.
     */
    public static int countRealNodes(List<String> nodeList) {
        int sum = 0;

        for(String s : nodeList) {
            if(!s.contains("Dummy")) {
                ++sum;
            }
        }

        return sum;
    }

    public static void printRouteStats(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> g, List<DefaultWeightedEdge> nodeList) {
        if (!enabled) return;
        if (nodeList == null || nodeList.size() == 0) return;

        // The route's endpoints are the source of the first edge and the target of the last edge.
        String stop1 = g.getEdgeSource(nodeList.get(0));
        String stop2 = g.getEdgeTarget(nodeList.get(nodeList.size() - 1));

        double sumWeight = 0.0;
        int weight = 0;

        for (int i = 0; i < nodeList.size(); i++) {
            DefaultWeightedEdge v = nodeList.get(i);
            String nodeId = g.getEdgeTarget(v);
            // Only edge targets are tested, so a "Dummy" start stop is never counted.
            if (nodeId.contains("Dummy")) {
                ++weight;
            }

            sumWeight += g.getEdgeWeight(v);
        }

        // n edges link n+1 stops, so 3 edges give a total of 4. Real stops are that total minus
        // the dummy targets.
        int sumNodes = nodeList.size() + 1;
        Log.d("BWRouteStatHelper", " == printStat: for " + stop1 + " - " + stop2);
        Log.d("BWRouteStatHelper", " == printStat: Total Node : " + sumNodes);
        Log.d("BWRouteStatHelper", " == printStat: Real Node : " + (sumNodes - weight));
        Log.d("BWRouteStatHelper", " == printStat: Total Weight : " + sumWeight);
    }

    /**
     * Counts runs of consecutive items on the same corridor. A later run of a corridor overwrites
     * its earlier count: for X, X, Y, X the map ends with X=1 and Y=1. A one-item list stores
     * nothing.
     */
    public static void printCorridorStats(List<BWResultValues2> nodeList) {
        if (!enabled) return;
        if (nodeList == null || nodeList.size() == 0) return;
        Map<String, Integer> corridorNodeCountMap = new HashMap<>();

        String currentCorridor = "";
        int currentNodeCountPerCorridor = 0;

        for (int i = 0; i < nodeList.size(); i++) {
            BWResultValues2 node = nodeList.get(i);

            if (i == 0) {
                currentCorridor = node.getBelongsTo();
                currentNodeCountPerCorridor++;
            } else {
                // Once the open run has no corridor, every later item is skipped and nothing more
                // is stored.
                if (currentCorridor == null || "".equals(currentCorridor)) {
                    // This can happen on the last node, if next corridor result still empty
                    continue;
                }
                // The last node
                if (i == nodeList.size() - 1) {
                    // The last item closes the open run, and a different corridor gets its own
                    // count of 1.
                    if (currentCorridor.equals(node.getBelongsTo())) {
                        corridorNodeCountMap.put(currentCorridor, currentNodeCountPerCorridor + 1);
                    } else {
                        corridorNodeCountMap.put(currentCorridor, currentNodeCountPerCorridor);
                        corridorNodeCountMap.put(node.getBelongsTo(), 1);
                    }
                    // Not the last node
                } else {
                    if (currentCorridor.equals(node.getBelongsTo())) {
                        currentNodeCountPerCorridor++;
                    } else {
                        corridorNodeCountMap.put(currentCorridor, currentNodeCountPerCorridor);
                        currentCorridor = node.getBelongsTo();
                        // we have at least this node as current iterating node
                        currentNodeCountPerCorridor = 1;
                    }
                }
            }
        }

        String stop1 = nodeList.get(0).getNodeName();
        String stop2 = nodeList.get(nodeList.size() - 1).getNodeName();
        int sumNodes = nodeList.size();
        Log.d("BWRouteStatHelper", " == printStat: for " + stop1 + " - " + stop2);
        Log.d("BWRouteStatHelper", " == printStat: Total Node : " + sumNodes);
        for (Map.Entry<String, Integer> entry : corridorNodeCountMap.entrySet()) {
            Log.d("BWRouteStatHelper", " == printStat: Corridor : " + entry.getKey() + " node count: " + entry.getValue());
        }
    }
}
