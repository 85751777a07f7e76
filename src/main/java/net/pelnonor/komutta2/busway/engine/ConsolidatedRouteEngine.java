/*
 * Builds and caches one directed, weighted graph of stop names across every corridor type, for
 * shortest-path routing. getGraph is the entry point. It builds through buildEngine on first use,
 * after forceRebuild, or when the query date differs from the cached build date; otherwise it
 * returns the same graph. buildEngine loads each corridor from CorridorRepository, and
 * populateGraphWithWeight links consecutive stops in both directions, with weights from
 * NodeDistanceManager. The digraph and createdTime fields are shared state of the single INSTANCE,
 * and useDijkstra searches whatever graph it is handed.
 */
package net.pelnonor.komutta2.busway.engine;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.graph.OperatingConstraints;
import net.pelnonor.komutta.busway.graph.RouteNames;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.repository.CorridorRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.util.NodeDistanceManager;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Combines main, feeder, APTB, alt and transit corridors into one weighted graph for routing.
 */
public enum ConsolidatedRouteEngine {
  /**
   * This is the single enum constant, so every caller shares the same cached graph and build date.
   */
  INSTANCE
  ;

  private static final String TAG = "ConsolidatedJGraphTE";
  private SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> digraph;
  /**
   * Holds midnight of the date the current graph was built for. Null makes the next getGraph call
   * rebuild.
   */
  private LocalDateTime createdTime;

  public static final String DIRECTION_MAIN = "M";
  public static final String DIRECTION_REVERSE = "R";

  private void buildEngine(Context context, LocalDateTime now) {
    // The field is replaced before the new graph is filled, so the previous graph is dropped as
    // soon as a build starts.
    digraph = new SimpleDirectedWeightedGraph<>(DefaultWeightedEdge.class);

    org.threeten.bp.LocalDate date = now.toLocalDate();
    LocalTime time = now.toLocalTime();
    org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("HH:mm");

    AppDatabase database = AppDatabase.getDatabase(context);
    CorridorRepository repo = new CorridorRepository(database, new DiskExecutor());

    // Corridor types are added in a fixed order: main, feeder, APTB, alt, then transit. Non-dummy
    // stops share one vertex by name, so a stop that appears in several corridors joins them into
    // one network.
    List<StopItem> items = repo.getCorridors(CType.MAIN);
    for (StopItem item : items) {
      String corridor = item.getTitle();
      Log.d(TAG, "buildEngine: building main " + corridor);
      addWeightedCorridor(database, repo, context, digraph, corridor);
    }

    items = repo.getCorridors(CType.FEEDER);
    for (StopItem item : items) {
      String corridor = item.getTitle();
      Log.d(TAG, "buildEngine: building feeder " + corridor);
      addWeightedCorridor(database, repo, context, digraph, corridor);
    }

    items = repo.getCorridors(CType.APTB);
    for (StopItem item : items) {
      String corridor = item.getTitle();
      Log.d(TAG, "buildEngine: building aptb " + corridor);
      addWeightedCorridor(database, repo, context, digraph, corridor);
    }

    items = repo.getCorridors(CType.ALT);
    for (StopItem item : items) {
      // Only alt corridors are filtered, using the date and time of the build. getGraph keeps the
      // graph for the rest of that day, so an alt corridor's inclusion is not re-checked as the
      // hours pass unless forceRebuild is called.
      if (!OperatingConstraints.matchesOpDays(item.getOpDays(), date)) {
        continue;
      }
      if (!OperatingConstraints.matchesOpHours(item.getOpHours(), time, formatter)) {
        continue;
      }
      Log.d(TAG, "buildEngine: building alt " + item.getTitle());
      addWeightedCorridor(database, repo, context, digraph, item.getTitle());
    }

    items = repo.getCorridors(CType.TRANSIT);
    for (StopItem item : items) {
      Log.d(TAG, "buildEngine: building transit " + item.getTitle());
      addWeightedCorridor(database, repo, context, digraph, item.getTitle());
    }

    Log.d(TAG, " == printStat: Total Vertex : " + digraph.vertexSet().size());
    Log.d(TAG, " == printStat: Total Edge : " + digraph.edgeSet().size());
  }

  private void addWeightedCorridor(AppDatabase database, CorridorRepository repo,
                                   Context context,
                                   SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> g,
                                   String corridor) {
    // Each corridor adds its main list with direction M and its reverse list with direction R.
    // Only the dummy vertex names carry that direction.
    CorridorWithNodes item = repo.buildCorridor(repo.getCorridor(corridor));
    populateGraphWithWeight(database, context, g, item.getMain(), item.getName(), DIRECTION_MAIN);
    populateGraphWithWeight(database, context, g, item.getReverse(), item.getName(), DIRECTION_REVERSE);
  }

  /**
   * Walks the list in order and adds an edge from each stop to the next, so edge direction follows
   * list order. For example, a main list [A, B, C] gives A to B and B to C, and a reverse list [C,
   * B, A] adds C to B and B to A.
   */
  private void populateGraphWithWeight(final AppDatabase database,
                                       final Context context, final SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> g,
                                       final ArrayList<RouteNode> array, final String corridor, String direction) {
    NodeDistanceManager ds = new NodeDistanceManager(database);

    String previousNode = null;
    for (RouteNode node : array) {
      Node item = node.getNode();
      String nodeName = item.getName();

      // There is only ever one of this name, make sure those representing
      // different corridors is not counted the same.
      String dummyName;
      if (item.getDType() == NodeType.DUMMY.getValue()) {
        // For example, a dummy node X in corridor 1 on the main list becomes vertex "X::1::M". It
        // therefore never merges with X from another corridor or from the other direction.
        dummyName = nodeName + "::" + corridor + "::" + direction;
      } else {
        dummyName = nodeName;
      }

      g.addVertex(dummyName);

      if (previousNode != null) {
        // The graph is simple, so addEdge returns null when an edge between these two vertices
        // already exists. The first corridor to add a pair keeps its weight, and later corridors
        // skip setEdgeWeight.
        DefaultWeightedEdge edge = g.addEdge(previousNode, dummyName);
        if (edge != null) {
          // The distance lookup uses stop names, not vertex names. The current stop is looked up
          // by its plain name, and a previous vertex whose name contains "Dummy" is first passed
          // through RouteNames.extractCorridorName. This reassignment affects only the lookup,
          // because previousNode is set to the new vertex name right after.
          if (previousNode.contains("Dummy")) {
            previousNode = RouteNames.extractCorridorName(previousNode);
          }
          g.setEdgeWeight(edge, ds.getDistance(previousNode, nodeName));
        }
      }

      previousNode = dummyName;
    }
  }

  private void buildEngineWithLogTime(Context context, LocalDateTime now) {
    long start = System.currentTimeMillis();
    buildEngine(context, now);
    long duration = System.currentTimeMillis() - start;
    Log.d(TAG, "Build engine Duration (ms): " + duration);
  }

  private void populateGraph(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> g, ArrayList<RouteNode> array) {
    String previousNode = null;
    for (RouteNode node : array) {
      String nodeName = node.getNode().getName();

      g.addVertex(nodeName);

      if (previousNode != null) {
        g.addEdge(previousNode, nodeName);
      }

      previousNode = nodeName;
    }
  }

  public void forceRebuild() {
    this.createdTime = null;
  }

  /**
   * The graph is rebuilt when none exists, when no build time is stored, or when the query falls on
   * another day than the one it was built for.
   */
  public SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> getGraph(Context context, LocalDateTime now) {
    if (digraph == null) {
      Log.i(TAG, "getGraph: null graph, building!");
      buildEngineWithLogTime(context, now);
      // The stored time is the start of the day the graph was built for.
      LocalDateTime start = now
          .withHour(0)
          .withMinute(0)
          .withSecond(0).withNano(0);
      this.createdTime = start;
    } else {
      if (createdTime != null) {
        LocalDateTime timeSpecific = now
            .withHour(0)
            .withMinute(0)
            .withSecond(0).withNano(0);
        // The graph is reused only when the query falls on the stored date. Example: for a graph
        // built for day D, a query at D 23:59 maps to D 00:00, which is neither before D nor at or
        // past D plus one day, so the graph is kept. A query on D+1 or on D-1 triggers a rebuild.
        if (timeSpecific.isBefore(createdTime)
            || !createdTime.plusDays(1L).isAfter(timeSpecific)) {
          Log.i(TAG, "getGraph: graph data expired, building!"
              + " created time " + createdTime + ", passed time " + timeSpecific);
          buildEngineWithLogTime(context, now);
          // Like the first-build branch, a rebuild stores midnight of the query date.
          this.createdTime = timeSpecific;
        }
      } else {
        Log.i(TAG, "getGraph: null created time, building!");
        // This branch is reached after forceRebuild, which clears only createdTime, so the old
        // graph stays in place until this rebuild replaces it.
        buildEngineWithLogTime(context, now);
        LocalDateTime start = now
            .withHour(0)
            .withMinute(0)
            .withSecond(0).withNano(0);
        this.createdTime = start;
      }
    }
    return digraph;
  }

  /**
   * start and end must be vertex names as built above, so a dummy stop has to be given in its
   * suffixed form. Only the search time is logged here; the result comes straight from JGraphT.
   */
  public List<DefaultWeightedEdge> useDijkstra(SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph, String start, String end) {
    long startTime = System.currentTimeMillis();
    List<DefaultWeightedEdge> dikjstraShortestPath = org.jgrapht.alg.DijkstraShortestPath.findPathBetween(graph, start, end);
    long duration = System.currentTimeMillis() - startTime;

    Log.d(TAG, "Djikstra Shortest Path Duration (ms): " + duration);

    return dikjstraShortestPath;
  }
}
