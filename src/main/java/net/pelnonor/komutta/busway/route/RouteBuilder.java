/*
 * Turns a path of stops into a list of rider steps: a board step at the first stop, optional info
 * steps at the stops between, transfer or reverse steps where the ride changes, and an alight step
 * at the last stop. The route name at each position is the one shared by the most consecutive
 * later stops. The reverse check compares the boarding flag of the visit into a stop with that of
 * the visit out of it. A separate pair of methods drops results whose node name contains "Dummy".
 */
package net.pelnonor.komutta.busway.route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.graph.node.Visit;
import net.quamevel.transroute.routing.steps.StepBuilder;
import net.pelnonor.komutta.busway.model.BWResultValues;

public class RouteBuilder {

	// Picks the route of stops[idx] that is served by the most following stops in a row;
	// on a tie the current route is preferred.
	private static String pickSharedName(int idx, Stop[] stops, String current) {
		String route = "";
		int len = stops.length;
		// Starting below any possible streak means the first candidate always wins the first
		// comparison; a stop with no route names leaves the result "".
		int bestStreak = Integer.MIN_VALUE;
		for (String candidate : stops[idx].getRouteNames()) {
			int ahead = 0;
			for (int k = idx + 1; k < len; k++) {
				if (!stops[k].servesRoute(candidate)) break;
				ahead++;
			}
			// Example: for stops A, B, C where A has X and Y, B serves both and C serves only Y, X
			// scores 1 and Y scores 2, so Y is picked.
			if (ahead > bestStreak || (ahead == bestStreak && candidate.equals(current))) {
				bestStreak = ahead;
				route = candidate;
			}
		}
		return route;
	}

	public static List<BWResultValues> copyWithoutDummies(List<BWResultValues> raw) {
		// Filters a new list so the caller's list is left unchanged.
		List<BWResultValues> clean = new ArrayList<>(raw);
		removeDummies(clean);
		return clean;
	}

	public static List<BWResultValues> buildRoute(List<Stop> path, boolean showExtra) {
		StepBuilder result = new StepBuilder();
		// arr[0] below needs at least one stop; a single stop skips the loop body and yields only
		// an alight step with an empty route name.
		Stop[] arr = new Stop[path.size()];
		path.toArray(arr);

		Stop s = arr[0];
		String line = "";
		boolean reset = false;
		boolean rev = false;

		for (int i = 0; i < arr.length; i++) {
			s = arr[i];
			if (i != arr.length - 1) {
				int next = i + 1;
				Stop s1 = arr[next];
				if (i == 0) {
					line = pickSharedName(i, arr, line);
					result.addBoardStep(s.getName(), line);
				} else {
					if (showExtra && !reset && !rev) {
						result.addInfoStep(s.getName(), line);
					}
				}
				// Looking two stops ahead, a transfer is announced at the next stop when its best
				// route differs from the current one.
				if (i != arr.length - 2) {
					Stop s2 = arr[i + 2];
					String name = pickSharedName(next, arr, line);
					if (!line.equals(name)) {
						result.addTransferStep(line, name, s1.getName(), s2.getName());
						line = name;
						reset = true;
					} else if (isEdgeFlagged(s, s1) != isEdgeFlagged(s1, s2)) {
						result.addReverseStep(line, s1.getName());
						rev = true;
						reset = false;
						// keep the reverse flag for the next stop
						continue;
					} else {
						reset = false;
					}
				} else {
					reset = false;
				}
				// The continue above skips this line after a reverse step, so rev stays true and
				// the next stop gets no info step.
				rev = false;
			}
		}
		result.addAlightStep(s.getName(), line);
		return result.getSteps();
	}

	/**
	 * Matches the target stop by name rather than by object; returns false when from has no visit
	 * to it.
	 */
	private static boolean isEdgeFlagged(Stop from, Stop to) {
		for (Visit v : from.getVisits()) {
			if (v.getStop().getName().equals(to.getName())) {
				return v.isBoarding();
			}
		}
		return false;
	}

	public static void removeDummies(List<BWResultValues> list) {
		Iterator<BWResultValues> it = list.iterator();
		while (it.hasNext()) {
			BWResultValues n = it.next();
			// The match is case-sensitive and finds "Dummy" anywhere in the name.
			if (n.getNodeName().indexOf("Dummy") != -1) {
				it.remove();
			}
		}
	}

}
