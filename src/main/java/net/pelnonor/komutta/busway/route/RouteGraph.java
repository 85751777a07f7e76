/*
 * Builds a fixed graph of twelve stops named "Koridor 1" to "Koridor 12" and exposes it as a map
 * from name to stop. Every link is added in both directions, giving 28 connections, and every
 * visit carries the flag true. The stops are linked first and registered by name afterwards.
 * getNodes hands out the field itself, so every caller sees and shares the same stop objects.
 */
package net.pelnonor.komutta.busway.route;

import java.util.HashMap;
import java.util.Map;

import net.quamevel.transroute.routing.graph.node.Stop;
import net.quamevel.transroute.routing.graph.node.Visit;

public class RouteGraph {

	/**
	 * Keyed by stop name, so names must be unique; a repeated name would replace the earlier stop.
	 */
	private Map<String, Stop> nodes = new HashMap<>();

	public RouteGraph() {
		Stop p1 = new Stop("Koridor 1");
		Stop p2 = new Stop("Koridor 2");
		Stop p3 = new Stop("Koridor 3");
		Stop p4 = new Stop("Koridor 4");
		Stop p5 = new Stop("Koridor 5");
		Stop p6 = new Stop("Koridor 6");
		Stop p7 = new Stop("Koridor 7");
		Stop p8 = new Stop("Koridor 8");
		Stop p9 = new Stop("Koridor 9");
		Stop p10 = new Stop("Koridor 10");
		Stop p11 = new Stop("Koridor 11");
		Stop p12 = new Stop("Koridor 12");

		// Each block lists only that stop's outgoing visits, and the reverse visit sits in the
		// other stop's block, so adding or removing a link means editing both blocks. Because
		// every flag here is true, any comparison of flags between consecutive edges of this graph
		// finds them equal.
		p1.addVisit(new Visit(p2, true));
		p1.addVisit(new Visit(p3, true));
		p1.addVisit(new Visit(p4, true));
		p1.addVisit(new Visit(p6, true));
		p1.addVisit(new Visit(p8, true));
		p1.addVisit(new Visit(p9, true));
		p1.addVisit(new Visit(p12, true));

		p2.addVisit(new Visit(p1, true));
		p2.addVisit(new Visit(p3, true));
		p2.addVisit(new Visit(p4, true));
		p2.addVisit(new Visit(p5, true));
		p2.addVisit(new Visit(p10, true));

		p3.addVisit(new Visit(p1, true));
		p3.addVisit(new Visit(p2, true));
		p3.addVisit(new Visit(p8, true));
		p3.addVisit(new Visit(p9, true));

		p4.addVisit(new Visit(p1, true));
		p4.addVisit(new Visit(p2, true));
		p4.addVisit(new Visit(p5, true));
		p4.addVisit(new Visit(p6, true));
		p4.addVisit(new Visit(p10, true));

		p5.addVisit(new Visit(p2, true));
		p5.addVisit(new Visit(p4, true));
		p5.addVisit(new Visit(p7, true));
		p5.addVisit(new Visit(p11, true));
		p5.addVisit(new Visit(p12, true));

		p6.addVisit(new Visit(p1, true));
		p6.addVisit(new Visit(p4, true));
		p6.addVisit(new Visit(p9, true));

		p7.addVisit(new Visit(p5, true));
		p7.addVisit(new Visit(p9, true));
		p7.addVisit(new Visit(p10, true));
		p7.addVisit(new Visit(p11, true));

		p8.addVisit(new Visit(p1, true));
		p8.addVisit(new Visit(p3, true));
		p8.addVisit(new Visit(p9, true));

		p9.addVisit(new Visit(p1, true));
		p9.addVisit(new Visit(p3, true));
		p9.addVisit(new Visit(p6, true));
		p9.addVisit(new Visit(p7, true));
		p9.addVisit(new Visit(p8, true));
		p9.addVisit(new Visit(p10, true));
		p9.addVisit(new Visit(p12, true));

		p10.addVisit(new Visit(p2, true));
		p10.addVisit(new Visit(p4, true));
		p10.addVisit(new Visit(p7, true));
		p10.addVisit(new Visit(p9, true));
		p10.addVisit(new Visit(p11, true));
		p10.addVisit(new Visit(p12, true));

		p11.addVisit(new Visit(p5, true));
		p11.addVisit(new Visit(p7, true));
		p11.addVisit(new Visit(p10, true));

		p12.addVisit(new Visit(p1, true));
		p12.addVisit(new Visit(p5, true));
		p12.addVisit(new Visit(p9, true));
		p12.addVisit(new Visit(p10, true));

		// Registration comes after all visits are added, so every stored stop is already fully
		// linked.
		nodes.put(p1.getName(), p1);
		nodes.put(p2.getName(), p2);
		nodes.put(p3.getName(), p3);
		nodes.put(p4.getName(), p4);
		nodes.put(p5.getName(), p5);
		nodes.put(p6.getName(), p6);
		nodes.put(p7.getName(), p7);
		nodes.put(p8.getName(), p8);
		nodes.put(p9.getName(), p9);
		nodes.put(p10.getName(), p10);
		nodes.put(p11.getName(), p11);
		nodes.put(p12.getName(), p12);
	}

	/**
	 * Returns the live map, not a copy; a caller that changes it changes this graph.
	 */
	public Map<String, Stop> getNodes() {
		return nodes;
	}

}
