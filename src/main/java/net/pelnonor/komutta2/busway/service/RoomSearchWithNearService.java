/*
 * On its worker thread, this IntentService resolves the start and destination names against the
 * shelter nodes loaded from Room, and takes the date from the "datetime" extra or the current
 * time. It first tries a direct route with RoomDirectRouteEngine and, only if that fails, a
 * Dijkstra shortest path on ConsolidatedRouteEngine's graph. A found route is posted to
 * BusProvider.BUS as a StopDetails, and a missing graph vertex as a LabelWrapper. When no path
 * exists, a toast is shown through the main looper. onHandleIntent stores the intent in a field
 * before either search runs, because both pass it to MyLocationHelper.
 */
package net.pelnonor.komutta2.busway.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.busway.graph.RouteNames;
import net.pelnonor.komutta.busway.graph.RouteStatHelper;
import net.pelnonor.komutta.busway.graph.Subroute;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta2.busway.engine.ConsolidatedRouteEngine;
import net.pelnonor.komutta2.busway.engine.RoomDirectRouteEngine;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.repository.ShelterRepository;
import net.pelnonor.komutta2.busway.repository.StopRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.threeten.bp.LocalDateTime;

/**
 * A simple {@link IntentService} subclass.
 */
public class RoomSearchWithNearService extends IntentService {

    /**
     * Holds the intent being handled, so the search methods can restore start and destination
     * locations from it. It is valid only during onHandleIntent.
     */
    private Intent intent;

    public RoomSearchWithNearService() {
        // Names the worker thread that IntentService uses for onHandleIntent.
        super("SearchWithNearServiceR");
    }

    private void searchMultiRoute(String start, String destination, LocalDateTime date) {
        final SimpleDirectedWeightedGraph graph = ConsolidatedRouteEngine.INSTANCE.getGraph(getApplicationContext(), date);
        // A true result means a vertex is missing and a label has already been posted, so the
        // search stops here.
        final boolean check = checkMultiRoute(start, destination, graph);
        if (check) {
            return;
        }
        // A null result means no path; that case gets a toast only, and no bus event is posted.
        final List<DefaultWeightedEdge> shortestPath = ConsolidatedRouteEngine.INSTANCE.useDijkstra(graph, start, destination);
        if (shortestPath == null) {
            Log.e("SearchWithNearServiceR", "searchUsingNewEngine: can't find route from " + start + " to " + destination);
            final String message = "searchUsingNewEngine: can't find route from " + start + " to " + destination;
            // toasts have to be shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        RouteStatHelper.printRouteStats(graph, shortestPath);
        List<String> nodes = new ArrayList<>();
        // Builds the node list as the first edge's source followed by each edge's target. For
        // example, edges A→B and B→C give [A, B, C]. Targets containing "Dummy" are replaced by
        // RouteNames.extractCorridorName, but the first source is not checked.
        for (int x = 0; x < shortestPath.size(); x++) {
            DefaultWeightedEdge edge = shortestPath.get(x);
            if (x == 0) {
                nodes.add((String) graph.getEdgeSource(edge));
            }
            String node = (String) graph.getEdgeTarget(edge);
            if (node.contains("Dummy")) {
                node = RouteNames.extractCorridorName(node);
            }
            nodes.add(node);
        }
        int stops = RouteStatHelper.countRealNodes(nodes);
        final String digraphContent = graph.toString();
        System.out.println("Digraph content: " + digraphContent);
        double weight = RouteStatHelper.sumWeights(graph, shortestPath);
        final StopDetails stopDetails = new StopDetails();
        // The start name goes in the name field and the destination in the address field; the
        // locations are restored from the stored intent.
        stopDetails.setName(start);
        MyLocationHelper.restoreStartLocation(intent, stopDetails);
        stopDetails.setAddress(destination);
        MyLocationHelper.restoreDestLocation(intent, stopDetails);
        stopDetails.setCount(stops);
        // The distance field gets the sum of the path's edge weights. Unlike the direct route, no
        // website or route name is set.
        stopDetails.setDistance(weight);
        stopDetails.setTags(nodes);
        stopDetails.setTimestamp(date);
        BusProvider.BUS.post(stopDetails);
    }

    /**
     * Returns true when the search must stop. Start is checked first, so only one label is posted
     * even if both names are missing from the graph.
     */
    private boolean checkMultiRoute(String start, String destination, SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph) {
        if (!graph.containsVertex(start)) {
            Log.e("SearchWithNearServiceR", "checkMultiRoute: can't find start node " + start);
            BusProvider.BUS.post(new LabelWrapper("checkMultiRoute: can't find start node " + start));
            return true;
        } else if (!graph.containsVertex(destination)) {
            Log.e("SearchWithNearServiceR", "checkMultiRoute: can't find destination node " + destination);
            BusProvider.BUS.post(new LabelWrapper("checkMultiRoute: can't find destination node " + destination));
            return true;
        }
        return false;
    }

    /**
     * Returns true only after posting a StopDetails for a non-empty subroute. Any false result
     * lets onHandleIntent fall back to the multi-route search.
     */
    private boolean searchDirectRoute(AppDatabase database, String start, String destination, LocalDateTime date) {
        final StopRepository stopRepository = new StopRepository(database, new DiskExecutor());
        // create node for start and destination
        final Node start_node = Node.toNode(stopRepository.getNode(start));
        final Node dest_node = Node.toNode(stopRepository.getNode(destination));
        // An unknown name has no node: the multi-route search then posts it as a label.
        if (start_node == null || dest_node == null) return false;
        final Subroute subroute = RoomDirectRouteEngine.searchDirectRoute(
                database,
                start_node, dest_node, date);
        if (subroute == null) {
            return false;
        }
        final List<String> nodes = subroute.getNodes();
        // An empty node list is treated the same as no route.
        if (nodes.size() > 0) {
            for (String node : nodes) {
                Log.d("SearchWithNearServiceR", "checkDirectRoute: " + node);
            }
            final int stops = RouteStatHelper.countRealNodes(nodes);
            // The distance field gets RoomDirectRouteEngine.computeRouteWeight over the node
            // names, and the website field gets the subroute's name.
            double fare = RoomDirectRouteEngine.computeRouteWeight(database, nodes);
            final StopDetails stopDetails = new StopDetails();
            stopDetails.setName(start);
            MyLocationHelper.restoreStartLocation(intent, stopDetails);
            stopDetails.setAddress(destination);
            MyLocationHelper.restoreDestLocation(intent, stopDetails);
            stopDetails.setCount(stops);
            stopDetails.setDistance(fare);
            stopDetails.setTags(nodes);
            stopDetails.setTimestamp(date);
            stopDetails.setWebsite(subroute.getName());
            BusProvider.BUS.post(stopDetails);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SearchWithNearServiceR", "============= Service created! =================");
        // Registered while the service exists and unregistered in onDestroy before
        // super.onDestroy, so the bus never keeps a destroyed service.
        BusProvider.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        Log.i("SearchWithNearServiceR", "== Destroy Service and unregistered SearchWithNearServiceR From BUS!");
        BusProvider.BUS.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        this.intent = intent;
        final AppDatabase database = AppDatabase.getDatabase(getApplicationContext());
        ShelterRepository shelterRepository = new ShelterRepository(database);
        // load all the nodes from the db
        final List<Node> nodes = shelterRepository.getShelterNodes();
        final String start = MyLocationHelper.resolveLocationName(intent, intent.getStringExtra(ExtraKeys.start), nodes);
        final String destination = MyLocationHelper.resolveDestName(intent, intent.getStringExtra(ExtraKeys.destination), nodes);
        // parse out the date
        LocalDateTime date = null;
        // The value must match "yyyy-MM-dd HH:mm:ss". A malformed value makes LocalDateTime.parse
        // throw DateTimeParseException out of onHandleIntent; a null or empty value uses the
        // current time.
        final String datetime = intent.getStringExtra("datetime");
        // if set parse it
        if (datetime != null && !"".equals(datetime)) {
            // set to format
            org.threeten.bp.format.DateTimeFormatter fmt = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // parse it
            date = LocalDateTime.parse(datetime, fmt);
        } else {
            // use now
            date = LocalDateTime.now();
        }
        // The direct search always runs first, and the graph is only built when it returns false.
        final boolean found = searchDirectRoute(database, start, destination, date);

        if (!found) {
            Log.d("SearchWithNearServiceR", "searchUsingNewEngine: DIRECT ROUTE not found! Trying for multiroute");
            searchMultiRoute(start, destination, date);
        }

    }
}
