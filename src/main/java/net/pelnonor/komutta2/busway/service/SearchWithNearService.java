/*
 * Does the same search as the Room-based service, but through the DatabaseManager NodeDao and
 * RouteDao, DirectRouteEngine and GraphEngine. Shelter nodes come from
 * RouteNodeRepository.loadShelterNodes and are used to resolve the start and destination names.
 * The date comes from the "datetime" extra or the current time. A direct route is tried first and
 * a Dijkstra path on GraphEngine's graph second, with results posted to BusProvider.BUS as
 * StopDetails, or as a LabelWrapper when a vertex is missing.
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
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.graph.DirectRouteEngine;
import net.pelnonor.komutta.busway.graph.GraphEngine;
import net.pelnonor.komutta.busway.graph.RouteNames;
import net.pelnonor.komutta.busway.graph.RouteStatHelper;
import net.pelnonor.komutta.busway.graph.Subroute;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.threeten.bp.LocalDateTime;

/**
 * A simple {@link IntentService} subclass.
 */
public class SearchWithNearService extends IntentService {

    /**
     * Set at the start of onHandleIntent and read by both searches through MyLocationHelper.
     */
    private Intent intent;

    public SearchWithNearService() {
        super("SearchWithNearService");
    }

    /**
     * Returns true when the search must stop. Only the first missing vertex, start before
     * destination, is reported.
     */
    private boolean checkMultiRoute(String start, String destination, SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph) {
        if (!graph.containsVertex(start)) {
            Log.e("SearchWithNearService", "checkMultiRoute: can't find start node " + start);
            BusProvider.BUS.post(new LabelWrapper("checkMultiRoute: can't find start node " + start));
            return true;
        } else if (!graph.containsVertex(destination)) {
            Log.e("SearchWithNearService", "checkMultiRoute: can't find destination node " + destination);
            BusProvider.BUS.post(new LabelWrapper("checkMultiRoute: can't find destination node " + destination));
            return true;
        }
        return false;
    }

    /**
     * Nodes found by name go straight into DirectRouteEngine. Returns true only after posting a
     * non-empty subroute; false triggers the graph search.
     */
    private boolean searchDirectRoute(String start, String destination, LocalDateTime date) {
        final NodeDao nodeDao = DatabaseManager.getInstance(getApplicationContext()).getNodeDao();
        final Subroute subroute = DirectRouteEngine.searchDirectRoute(
                nodeDao.findByName(start), nodeDao.findByName(destination),
                DatabaseManager.getInstance(getApplicationContext()).getRouteDao(), date);
        if (subroute == null) {
            return false;
        }
        final List<String> nodes = subroute.getNodes();
        if (nodes.size() > 0) {
            for (String node : nodes) {
                Log.d("SearchWithNearService", "checkDirectRoute: " + node);
            }
            final int stops = RouteStatHelper.countRealNodes(nodes);
            // The distance field here comes from DirectRouteEngine.sumDistances over the node
            // names, not from graph weights.
            double fare = DirectRouteEngine.sumDistances(nodes, getApplicationContext());
            final StopDetails stopDetails = new StopDetails();
            stopDetails.setName(start);
            MyLocationHelper.restoreStartLocation(intent, stopDetails);
            stopDetails.setAddress(destination);
            MyLocationHelper.restoreDestLocation(intent, stopDetails);
            stopDetails.setCount(stops);
            stopDetails.setDistance(fare);
            stopDetails.setTags(nodes);
            stopDetails.setTimestamp(date);
            // The subroute's name is carried in the website field.
            stopDetails.setWebsite(subroute.getName());
            BusProvider.BUS.post(stopDetails);
            return true;
        }
        return false;
    }

    private void searchMultiRoute(String start, String destination, LocalDateTime date) {
        // The graph is fetched for the requested date, so the date must be set before this call.
        final SimpleDirectedWeightedGraph graph = GraphEngine.INSTANCE.getGraph(getApplicationContext(), date);
        final boolean check = checkMultiRoute(start, destination, graph);
        if (check) {
            return;
        }
        // A null path gives only a toast, posted to the main looper because toasts need the main
        // thread.
        final List<DefaultWeightedEdge> shortestPath = GraphEngine.INSTANCE.useDijkstra(graph, start, destination);
        if (shortestPath == null) {
            Log.e("SearchWithNearService", "searchUsingNewEngine: can't find route from " + start + " to " + destination);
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
        // Edges A→B and B→C give [A, B, C]. Targets containing "Dummy" are swapped for their
        // corridor name, but the first source is not.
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
        // Prints the whole graph to standard output on every multi-route search.
        System.out.println("Digraph content: " + digraphContent);
        // The distance is the sum of the path's edge weights from RouteStatHelper.
        double weight = RouteStatHelper.sumWeights(graph, shortestPath);
        final StopDetails stopDetails = new StopDetails();
        stopDetails.setName(start);
        MyLocationHelper.restoreStartLocation(intent, stopDetails);
        stopDetails.setAddress(destination);
        MyLocationHelper.restoreDestLocation(intent, stopDetails);
        stopDetails.setCount(stops);
        stopDetails.setDistance(weight);
        stopDetails.setTags(nodes);
        stopDetails.setTimestamp(date);
        BusProvider.BUS.post(stopDetails);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SearchWithNearService", "============= Service created! =================");
        // Paired with the unregister call in onDestroy.
        BusProvider.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        Log.i("SearchWithNearService", "== Destroy Service and unregistered SearchWithNearService From BUS!");
        BusProvider.BUS.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.intent = intent;
        // The same DatabaseManager instance supplies the DAOs for the name lookup and for both
        // searches.
        final NodeDao nodeDao = DatabaseManager.getInstance(getApplicationContext()).getNodeDao();
        // load all the nodes from the db
        final List<Node> nodes = RouteNodeRepository.loadShelterNodes(
                DatabaseManager.getInstance(getApplicationContext()).getRouteDao(),
                nodeDao);
        final String start = MyLocationHelper.resolveLocationName(intent, intent.getStringExtra(ExtraKeys.start), nodes);
        final String destination = MyLocationHelper.resolveDestName(intent, intent.getStringExtra(ExtraKeys.destination), nodes);
        // parse out the date
        LocalDateTime date = null;
        // Parsed with "yyyy-MM-dd HH:mm:ss". A malformed value throws out of onHandleIntent; a
        // null or empty value falls back to the current time.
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

        // Only a false result here leads to the graph search.
        final boolean found = searchDirectRoute(start, destination, date);

        if (!found) {
            Log.d("SearchWithNearService", "searchUsingNewEngine: DIRECT ROUTE not found! Trying for multiroute");
            searchMultiRoute(start, destination, date);
        }
    }

}
