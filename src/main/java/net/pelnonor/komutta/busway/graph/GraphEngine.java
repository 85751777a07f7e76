/*
 * Builds, caches and searches one weighted directed graph of bus stops, held by a single enum
 * instance. getGraph builds the graph on first use, again when the calendar day changes, and after
 * forceRebuild. A build reads every MAIN and TRANSIT corridor, plus each ALT corridor whose
 * operating days and hours match the time passed in, and adds the main and reverse node lists of
 * each one. Consecutive nodes become edges weighted by the distance lookup, and useDijkstra then
 * searches the graph that getGraph returns.
 */
package net.pelnonor.komutta.busway.graph;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.util.NodeDistanceManager;

import org.jgrapht.DirectedGraph;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public enum GraphEngine {

    INSTANCE;

    /**
     * Direction tags appended to dummy vertex names, so the main and reverse runs of one corridor
     * get separate copies of each dummy node.
     */
    public static final String DIRECTION_MAIN = "M";
    public static final String DIRECTION_REVERSE = "R";

    /**
     * Corridor names used as the vertices of the corridor-level graph in buildOnlyKoridors.
     */
    public static final String KORIDOR_1 = "Koridor 1";
    public static final String KORIDOR_2 = "Koridor 2";
    public static final String KORIDOR_3 = "Koridor 3";
    public static final String KORIDOR_4 = "Koridor 4";
    public static final String KORIDOR_5 = "Koridor 5";
    public static final String KORIDOR_6 = "Koridor 6";
    public static final String KORIDOR_7 = "Koridor 7";
    public static final String KORIDOR_8 = "Koridor 8";
    public static final String KORIDOR_9 = "Koridor 9";
    public static final String KORIDOR_10 = "Koridor 10";
    public static final String KORIDOR_11 = "Koridor 11";
    public static final String KORIDOR_12 = "Koridor 12";

    private static final String TAG = "JGraphTEngine";

    /**
     * The cached stop graph. It is null until the first getGraph call, and each rebuild replaces
     * it with a fresh object, so a graph returned earlier is not changed by later builds.
     */
    private SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph;
    /**
     * Midnight of the day the graph was built. getGraph compares it with today's midnight to
     * decide whether to rebuild, and a null value makes the next call rebuild.
     */
    private LocalDateTime createdTime;

    /**
     * Adds a corridor's main and reverse runs without weights. Only the first row matched by name
     * is read, and a null cursor or an empty result adds nothing.
     */
    private void addCorridor(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph,
                             String name,
                             CorridorDao corridorDao,
                             RouteDao routeDao) {
        Cursor cursor = corridorDao.queryByName(name);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Corridor corridor = corridorDao.readCorridor(cursor);
                CorridorWithNodes corridorWithNodes = CorridorHelper.buildCorridorWithReverse(corridor, routeDao);
                populateGraph(digraph, corridorWithNodes.getMain());
                populateGraph(digraph, corridorWithNodes.getReverse());
            }
            cursor.close();
        }
    }

    /**
     * Uses the same lookup as addCorridor, but the edges get distance weights and dummy nodes are
     * split per corridor and direction. The corridor name passed on is taken from
     * corridorWithNodes.
     */
    private void addWeightedCorridor(Context context,
                                     SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph,
                                     String name,
                                     CorridorDao corridorDao,
                                     RouteDao routeDao) {
        Cursor cursor = corridorDao.queryByName(name);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Corridor corridor = corridorDao.readCorridor(cursor);
                CorridorWithNodes corridorWithNodes = CorridorHelper.buildCorridorWithReverse(corridor, routeDao);

                populateGraphWithWeight(context, digraph, corridorWithNodes.getMain(), corridorWithNodes.getName(), DIRECTION_MAIN);
                populateGraphWithWeight(context, digraph, corridorWithNodes.getReverse(), corridorWithNodes.getName(), DIRECTION_REVERSE);
            }
            cursor.close();
        }
    }

    /**
     * Fills a new graph in three passes: MAIN, then ALT, then TRANSIT. Because of this order, an
     * edge shared between corridors gets its weight from the corridor added first.
     */
    private void buildEngine(Context context, LocalDateTime timeNow) {
        digraph = new SimpleDirectedWeightedGraph<>(DefaultWeightedEdge.class);
        LocalDate dateNow = timeNow.toLocalDate();
        // Pattern used to parse the ALT corridors' opHours ranges, so those times must be written
        // as two-digit HH:mm.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm");
        LocalTime now = timeNow.toLocalTime();

        CorridorDao corridorDao = DatabaseManager.getInstance(context).getCorridorDao();
        RouteDao routeDao = DatabaseManager.getInstance(context).getRouteDao();
        List<Corridor> mainCorridors = CorridorHelper.getCorridorsByType(corridorDao, CType.MAIN);
        for (Corridor mainCorridor : mainCorridors) {
            String name = mainCorridor.getName();
            Log.d(TAG, "buildEngine: building main " + name);
            addWeightedCorridor(context, digraph, name, corridorDao, routeDao);
        }

        // ALT corridors are tested only against the build time. Since getGraph rebuilds once per
        // day, a corridor left in or out at build time stays that way until the next day or
        // forceRebuild. For example, a graph built at 06:00 leaves out a corridor with opHours
        // 07:00-09:00, even for an 08:00 query on the same day.
        List<Corridor> altCorridors = CorridorHelper.getCorridorsByType(corridorDao, CType.ALT);
        for (Corridor altCorridor : altCorridors) {
            String opDays = altCorridor.getOpDays();
            String opHours = altCorridor.getOpHours();
            if (OperatingConstraints.matchesOpDays(opDays, dateNow) &&
                    OperatingConstraints.matchesOpHours(opHours, now, fmt)) {
                Log.d(TAG, "buildEngine: building alt " + altCorridor.getName());
                addWeightedCorridor(context, digraph, altCorridor.getName(), corridorDao, routeDao);
            }
        }

        List<Corridor> transitCorridors = CorridorHelper.getCorridorsByType(corridorDao, CType.TRANSIT);
        for (Corridor transitCorridor : transitCorridors) {
            Log.d(TAG, "buildEngine: building transit " + transitCorridor.getName());
            addWeightedCorridor(context, digraph, transitCorridor.getName(), corridorDao, routeDao);
        }
        Log.d(TAG, " == printStat: Total Vertex : " + digraph.vertexSet().size());
        Log.d(TAG, " == printStat: Total Edge : " + digraph.edgeSet().size());
    }

    /**
     * Wraps buildEngine with a duration log; getGraph always builds through this method.
     */
    private void buildEngineWithLogTime(Context context, LocalDateTime timeNow) {
        long startTime = System.currentTimeMillis();

        //Build engine
        buildEngine(context, timeNow);

        Log.d(TAG, "Build engine Duration (ms): " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Links each node to the next one in list order under its plain name, so dummy nodes are
     * shared across corridors and edges keep the graph's default weight.
     */
    private void populateGraph(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph,
                               ArrayList<RouteNode> route) {
        String lastVertexName = null;
        for (RouteNode routeNode : route) {
            Node node = routeNode.getNode();
            String thisVertexName = node.getName();

            //Add vertex
            digraph.addVertex(thisVertexName);

            //Add edge
            if (lastVertexName != null) {
                digraph.addEdge(lastVertexName, thisVertexName);
            }

            lastVertexName = thisVertexName;
        }
    }

    private void populateGraphWithWeight(Context context, SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph,
                                         ArrayList<RouteNode> route, String forKoridor, String direction) {
        // A new distance lookup is created for each direction of each corridor.
        NodeDistanceManager nodeDistanceManager = new NodeDistanceManager(context);
        String lastVertexName = null;

        for (RouteNode routeNode : route) {
            Node node = routeNode.getNode();
            String nodeName = node.getName();
            String thisVertexName = nodeName;

            // A DUMMY node becomes a vertex such as "X::Koridor 1::M", so each corridor and
            // direction has its own copy and paths cannot switch routes through it. Other nodes
            // keep their plain name and are shared, which is where corridors meet.
            if (node.getDType() == NodeType.DUMMY.getValue()) {
                thisVertexName = nodeName + "::" + forKoridor + "::" + direction;
            }

            //Add vertex
            digraph.addVertex(thisVertexName);

            //Add edge
            if (lastVertexName != null) {
                // addEdge returns null when this edge already exists, because an earlier corridor
                // or direction added it. In that case the weight is not set again.
                DefaultWeightedEdge thisEdge = digraph.addEdge(lastVertexName, thisVertexName);
                //Add distance if have
                if(thisEdge != null) {
                    // Distances are looked up by plain names. The current node is always looked up
                    // by nodeName. The previous name is reduced from its suffixed dummy form
                    // "<name>::<corridor>::<direction>". Overwriting lastVertexName here does no
                    // harm, because it is reset to thisVertexName at the end of the loop body.
                    if (lastVertexName.contains("::")) {
                        lastVertexName = RouteNames.extractCorridorName(lastVertexName);
                    }
                    // The distance is measured from the previous stop's plain name to this one's,
                    // so a dummy node counts as the same point in every corridor that contains it.
                    digraph.setEdgeWeight(thisEdge, nodeDistanceManager.getDistance(lastVertexName, nodeName));
                }
            }

            // Keeps the suffixed name, so the next edge starts from this corridor's own dummy
            // vertex.
            lastVertexName = thisVertexName;
        }
    }

    /**
     * Builds a corridor-level graph where each vertex is a corridor name and each edge is a
     * directed link from one corridor to another. Most pairs are listed in both directions, such
     * as 1 to 2 and 2 to 1, while 9 to 3 has no matching 3 to 9.
     */
    public void buildOnlyKoridors() {
        DirectedGraph<String, DefaultWeightedEdge> simpleDirectedGraph = new DefaultDirectedGraph<>(DefaultWeightedEdge.class);

        //All vertex
        simpleDirectedGraph.addVertex(KORIDOR_1);
        simpleDirectedGraph.addVertex(KORIDOR_2);
        simpleDirectedGraph.addVertex(KORIDOR_3);
        simpleDirectedGraph.addVertex(KORIDOR_4);
        simpleDirectedGraph.addVertex(KORIDOR_5);
        simpleDirectedGraph.addVertex(KORIDOR_6);
        simpleDirectedGraph.addVertex(KORIDOR_7);
        simpleDirectedGraph.addVertex(KORIDOR_8);
        simpleDirectedGraph.addVertex(KORIDOR_9);
        simpleDirectedGraph.addVertex(KORIDOR_10);
        simpleDirectedGraph.addVertex(KORIDOR_11);
        simpleDirectedGraph.addVertex(KORIDOR_12);

        //All edge
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_2);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_3);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_4);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_6);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_8);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_9);
        simpleDirectedGraph.addEdge(KORIDOR_1, KORIDOR_12);

        simpleDirectedGraph.addEdge(KORIDOR_2, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_2, KORIDOR_3);
        simpleDirectedGraph.addEdge(KORIDOR_2, KORIDOR_4);
        simpleDirectedGraph.addEdge(KORIDOR_2, KORIDOR_5);
        simpleDirectedGraph.addEdge(KORIDOR_2, KORIDOR_10);

        simpleDirectedGraph.addEdge(KORIDOR_3, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_3, KORIDOR_2);
        simpleDirectedGraph.addEdge(KORIDOR_3, KORIDOR_8);

        simpleDirectedGraph.addEdge(KORIDOR_4, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_4, KORIDOR_2);
        simpleDirectedGraph.addEdge(KORIDOR_4, KORIDOR_5);
        simpleDirectedGraph.addEdge(KORIDOR_4, KORIDOR_6);
        simpleDirectedGraph.addEdge(KORIDOR_4, KORIDOR_10);

        simpleDirectedGraph.addEdge(KORIDOR_5, KORIDOR_2);
        simpleDirectedGraph.addEdge(KORIDOR_5, KORIDOR_4);
        simpleDirectedGraph.addEdge(KORIDOR_5, KORIDOR_7);
        simpleDirectedGraph.addEdge(KORIDOR_5, KORIDOR_11);
        simpleDirectedGraph.addEdge(KORIDOR_5, KORIDOR_12);

        simpleDirectedGraph.addEdge(KORIDOR_6, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_6, KORIDOR_4);
        simpleDirectedGraph.addEdge(KORIDOR_6, KORIDOR_9);

        simpleDirectedGraph.addEdge(KORIDOR_7, KORIDOR_5);
        simpleDirectedGraph.addEdge(KORIDOR_7, KORIDOR_9);
        simpleDirectedGraph.addEdge(KORIDOR_7, KORIDOR_10);
        simpleDirectedGraph.addEdge(KORIDOR_7, KORIDOR_11);

        simpleDirectedGraph.addEdge(KORIDOR_8, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_8, KORIDOR_3);
        simpleDirectedGraph.addEdge(KORIDOR_8, KORIDOR_9);

        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_3);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_6);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_7);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_8);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_10);
        simpleDirectedGraph.addEdge(KORIDOR_9, KORIDOR_12);

        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_2);
        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_4);
        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_7);
        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_9);
        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_11);
        simpleDirectedGraph.addEdge(KORIDOR_10, KORIDOR_12);

        simpleDirectedGraph.addEdge(KORIDOR_11, KORIDOR_5);
        simpleDirectedGraph.addEdge(KORIDOR_11, KORIDOR_7);
        simpleDirectedGraph.addEdge(KORIDOR_11, KORIDOR_10);

        simpleDirectedGraph.addEdge(KORIDOR_12, KORIDOR_1);
        simpleDirectedGraph.addEdge(KORIDOR_12, KORIDOR_5);
        simpleDirectedGraph.addEdge(KORIDOR_12, KORIDOR_9);
        simpleDirectedGraph.addEdge(KORIDOR_12, KORIDOR_10);
    }

    /**
     * Clearing createdTime while the graph is kept sends the next getGraph call into its null-time
     * branch, which rebuilds.
     */
    public void forceRebuild() {
        createdTime = null;
    }

    /**
     * Returns the cached graph, rebuilding it first when needed. createdTime is always stored as
     * midnight, so the check compares calendar days only.
     */
    public SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> getGraph(Context context, LocalDateTime timeNow) {
        //Sort of lazy building
        if (digraph == null) {
            Log.i(TAG, "getGraph: null graph, building!");
            buildEngineWithLogTime(context, timeNow);
            createdTime = timeNow
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0).withNano(0);

        } else if (createdTime != null) {
            //Rebuild graph at midnight/new day to filter for day of week
            LocalDateTime timeNowCheck = timeNow.withHour(0).withMinute(0).withSecond(0).withNano(0);
            // Rebuilds when today is earlier than the build day (the clock was set back) or at
            // least one day later. For example, a build on Monday at 23:50 stores Monday 00:00. A
            // call on Tuesday at 00:05 checks Tuesday 00:00, which is not before Monday 00:00 plus
            // one day, so it rebuilds; a call on Monday at 23:59 does not.
            if (timeNowCheck.isBefore(createdTime) ||
                    !createdTime.plusDays(1L).isAfter(timeNowCheck)) {
                Log.i(TAG, "getGraph: graph data expired, building! created time " + createdTime +
                        ", passed time " + timeNowCheck);

                buildEngineWithLogTime(context, timeNow);
                // timeNowCheck is already truncated to midnight, which matches the other two
                // branches.
                createdTime = timeNowCheck;
            }
        } else {
            Log.i(TAG, "getGraph: null created time, building!");

            buildEngineWithLogTime(context, timeNow);
            createdTime = timeNow
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0).withNano(0);
        }

        return digraph;
    }

    /**
     * Returns the edges of the lowest-weight path from src to dst, or null when dst cannot be
     * reached. Names must match vertices exactly, so a dummy stop is found only by its suffixed
     * name.
     */
    public List<DefaultWeightedEdge> useDijkstra(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph,
                                        String src, String dst) {
        long startTime = System.currentTimeMillis();

        //Find path
        List<DefaultWeightedEdge> shortestPath = DijkstraShortestPath.findPathBetween(digraph, src, dst);

        Log.d(TAG, "Djikstra Shortest Path Duration (ms): " + (System.currentTimeMillis() - startTime));
        return shortestPath;
    }
}
