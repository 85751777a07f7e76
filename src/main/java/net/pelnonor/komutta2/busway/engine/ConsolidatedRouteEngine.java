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

import org.a.c.f;
import org.a.c.k;
import org.b.a.g;
import org.b.a.h;

/**
 * Combines main, feeder, APTB, alt and transit corridors into one weighted graph for routing.
 */
public enum ConsolidatedRouteEngine {
  INSTANCE
  ;

  /**
   * As an enum singleton, one graph and its build time are shared by every caller.
   */
  private static final String TAG = "ConsolidatedJGraphTE";
  private k<String, f> digraph;
  private g createdTime;

  public static final String DIRECTION_MAIN = "M";
  public static final String DIRECTION_REVERSE = "R";

  private void buildEngine(Context context, g now) {
    digraph = new k<>(f.class);

    org.b.a.f date = now.e();
    h time = now.f();
    org.b.a.b.b formatter = org.b.a.b.b.a("HH:mm");

    AppDatabase database = AppDatabase.getInstance(context);
    CorridorRepository repo = new CorridorRepository(database, new DiskExecutor());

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

    // Alt corridors are added only if they run on the build date and time. This is why the graph
    // depends on when it was built.
    items = repo.getCorridors(CType.ALT);
    for (StopItem item : items) {
      if (!OperatingConstraints.matchesOpDays(item.getLabel(), date)) {
        continue;
      }
      if (!OperatingConstraints.matchesOpHours(item.getNote(), time, formatter)) {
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

    Log.d(TAG, " == printStat: Total Vertex : " + digraph.b().size());
    Log.d(TAG, " == printStat: Total Edge : " + digraph.a().size());
  }

  private void addWeightedCorridor(AppDatabase database, CorridorRepository repo,
                                   Context context,
                                   k<String, f> g,
                                   String corridor) {
    CorridorWithNodes item = repo.buildCorridor(repo.getCorridor(corridor));
    // Main and reverse are added separately so their dummy nodes get distinct direction suffixes.
    populateGraphWithWeight(database, context, g, item.getMain(), item.getName(), DIRECTION_MAIN);
    populateGraphWithWeight(database, context, g, item.getReverse(), item.getName(), DIRECTION_REVERSE);
  }

  private void populateGraphWithWeight(final AppDatabase database,
                                       final Context context, final k<String, f> g,
                                       final ArrayList<RouteNode> array, final String corridor, String direction) {
    NodeDistanceManager ds = new NodeDistanceManager(database);

    String previousNode = null;
    for (RouteNode node : array) {
      Node item = node.getNode();
      String nodeName = item.getName();

      // There is only ever one of this name, make sure those representing
      // different corridors is not counted the same.
      String dummyName;
      // A dummy node becomes name::corridor::direction. For example, "X" on corridor "1" in
      // direction M becomes "X::1::M", so each corridor and direction gets its own vertex.
      if (item.getDType() == NodeType.DUMMY.getValue()) {
        dummyName = nodeName + "::" + corridor + "::" + direction;
      } else {
        dummyName = nodeName;
      }

      g.b(dummyName);

      if (previousNode != null) {
        f edge = g.b(previousNode, dummyName);
        if (edge != null) {
          // Distances are looked up with nodeName rather than dummyName. A previous name
          // containing "Dummy" is first reduced with RouteNames.extractCorridorName before the
          // lookup.
          if (previousNode.contains("Dummy")) {
            previousNode = RouteNames.extractCorridorName(previousNode);
          }
          // A weight is set only when the call above returns an edge.
          g.a(edge, ds.getDistance(previousNode, nodeName));
        }
      }

      previousNode = dummyName;
    }
  }

  private void buildEngineWithLogTime(Context context, g now) {
    long start = System.currentTimeMillis();
    buildEngine(context, now);
    long duration = System.currentTimeMillis() - start;
    Log.d(TAG, "Build engine Duration (ms): " + duration);
  }

  private void populateGraph(k<String, f> g, ArrayList<RouteNode> array) {
    String previousNode = null;
    for (RouteNode node : array) {
      String nodeName = node.getNode().getName();

      g.b(nodeName);

      if (previousNode != null) {
        g.b(previousNode, nodeName);
      }

      previousNode = nodeName;
    }
  }

  /**
   * Clearing createdTime makes the next getGraph call rebuild, through the null created-time
   * branch.
   */
  public void forceRebuild() {
    this.createdTime = null;
  }

  /**
   * The graph is rebuilt when none exists, when no build time is stored, or when either check
   * against the stored time holds.
   */
  public k<String, f> getGraph(Context context, g now) {
    if (digraph == null) {
      Log.i(TAG, "getGraph: null graph, building!");
      buildEngineWithLogTime(context, now);
      // After a first build, the stored time comes from g.a() rather than from now. After an
      // expiry rebuild, it comes from now.
      g start = g.a()
          .a(0)
          .b(0)
          .c(0);
      this.createdTime = start;
    } else {
      if (createdTime != null) {
        g timeSpecific = now
            .a(0)
            .b(0)
            .c(0);
        if (timeSpecific.c(createdTime)
            || createdTime.b(1L).c(timeSpecific)) {
          Log.i(TAG, "getGraph: graph data expired, building!"
              + " created time " + createdTime + ", passed time " + timeSpecific);
          buildEngineWithLogTime(context, now);
          this.createdTime = timeSpecific;
        }
      } else {
        Log.i(TAG, "getGraph: null created time, building!");
        buildEngineWithLogTime(context, now);
        g start = g.a()
            .a(0)
            .b(0)
            .c(0);
        this.createdTime = start;
      }
    }
    return digraph;
  }

  public List<f> useDijkstra(k<String, f> graph, String start, String end) {
    long startTime = System.currentTimeMillis();
    List<f> dikjstraShortestPath = org.a.a.a_2.a(graph, start, end);
    long duration = System.currentTimeMillis() - startTime;

    Log.d(TAG, "Djikstra Shortest Path Duration (ms): " + duration);

    return dikjstraShortestPath;
  }
}
