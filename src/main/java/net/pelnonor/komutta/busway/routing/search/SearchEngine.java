/*
 * Finds a path with the fewest hops between two stops using a Dijkstra-style search in which every
 * hop costs 1. A priority queue orders stops by their current distance, which the comparator reads
 * from a map. Relaxing a stop's visits records lower distances and predecessors, and the search
 * ends once a stop with the end's name is polled. The path is then rebuilt by walking predecessors
 * back from the destination. All search state lives in instance fields cleared at the start of
 * each run, so one engine must not run two searches at once.
 */
package net.pelnonor.komutta.busway.routing.search;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.graph.node.Visit;

public class SearchEngine {

	// Orders by distance, then by name
	private final Comparator<Stop> comparator = new Comparator<Stop>() {
		public int compareStops(Stop a, Stop b) {
			// Distances are never negative, so this subtraction cannot overflow even when one side
			// is the Integer.MAX_VALUE returned for unseen stops.
			int delta = getDistance(a) - getDistance(b);
			return delta == 0 ? a.getName().compareTo(b.getName()) : delta;
		}

		@Override
		public int compare(Stop a, Stop b) {
			return compareStops(a, b);
		}
	};

	private final Set<Stop> visited = new HashSet<>();
	private final PriorityQueue<Stop> queue = new PriorityQueue<>(10, comparator);
	/**
	 * Only stops whose names appear in this map are expanded, even when a visit points to another
	 * stop.
	 */
	private Map<String, Stop> nodes = new HashMap<>();
	private final Map<Stop, Integer> distances = new HashMap<>();
	private final Map<Stop, Stop> previous = new HashMap<>();

	public SearchEngine(Map<String, Stop> nodes) {
		Log.d("SearchEngine", "Initiate search");
		this.nodes = nodes;
	}

	private void enqueue(Stop node, int score) {
		distances.put(node, score);
		queue.add(node);
	}

	/**
	 * Clears the state of any earlier search so that its distances and predecessors do not leak
	 * into this one.
	 */
	private void resetSearch(Stop origin) {
		visited.clear();
		queue.clear();
		distances.clear();
		previous.clear();
		enqueue(origin, 0);
		queue.add(origin);
	}

	private void setPrevious(Stop node, Stop prior) {
		previous.put(node, prior);
	}

	private List<Stop> buildPath(Stop origin, Stop destination) {
		String originName = origin.getName();
		List<Stop> path = new ArrayList<>();
		path.add(destination);
		// An origin and destination with the same name give a one-stop path.
		if (originName.equals(destination.getName())) return path;
		Stop current = destination;
		// Follows predecessors back to the origin. If the destination was never reached, the
		// result is empty.
		if (getPrevious(destination) == null) return new ArrayList<>();
		// Example: with predecessors C→B and B→A, searching from A to C grows the list to [C],
		// then [C,B], stops at A, and after adding the origin and reversing returns [A,B,C].
		while ((current = getPrevious(current)) != null) {
			if (current.getName().equals(originName)) break;
			path.add(current);
		}
		path.add(origin);
		Collections.reverse(path);
		return path;
	}

	// Every hop costs 1; only stops known to this engine are considered.
	private void relaxNeighbors(Stop node) {
		Set<Visit> arcs = node.getVisits();
		for (Visit arc : arcs) {
			Stop vert = arc.getStop();
			if (isVisited(vert)) continue;
			if (nodes.get(vert.getName()) == null) continue;
			// A polled stop always has a recorded distance, so this never adds 1 to
			// Integer.MAX_VALUE.
			int pathCost = getDistance(node) + 1;
			if (getDistance(vert) > pathCost) {
				enqueue(vert, pathCost);
				setPrevious(vert, node);
			}
		}
	}

	private boolean isVisited(Stop node) {
		return visited.contains(node);
	}

	public int getDistance(Stop node) {
		Integer d = distances.get(node);
		return d == null ? Integer.MAX_VALUE : d;
	}

	/**
	 * Unknown names give null stops; a null start reaches PriorityQueue.add, which throws
	 * NullPointerException, and a null end fails on getName at the first poll.
	 */
	public List<Stop> findRoute(String startName, String endName) {
		Stop startNode = nodes.get(startName);
		Stop endNode = nodes.get(endName);
		return findPath(startNode, endNode);
	}

	public void runSearch(Stop start, Stop end) {
		Log.d("SearchEngine", "searchRoute: START NODE " + start);
		resetSearch(start);
		Stop cursor;
		while ((cursor = queue.poll()) != null) {
			// If the end is unreachable the queue drains without a match, and buildPath then
			// returns an empty list.
			if (cursor.getName().equals(end.getName())) break;
			visited.add(cursor);
			relaxNeighbors(cursor);
		}
	}

	public List<Stop> findPath(Stop start, Stop end) {
		runSearch(start, end);
		return buildPath(start, end);
	}

	public Stop getPrevious(Stop node) {
		return previous.get(node);
	}

}
