/*
 * Measures straight-line distances from a device location to nodes and stores each distance on its
 * node, then either filters by a radius or sorts to keep the nearest few. The sorting methods rely
 * on RouteNodeRepository ordering by the stored distance, so distances are written before each
 * sort.
 */
package net.pelnonor.komutta.helper;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.RouteNodeRepository;

public class NearbyNodeHelper
{
	/**
	 * Keeps nodes within distanceInMeters inclusive, in input order; only the kept nodes get their
	 * distance overwritten. With a null location it shows a toast, logs, and returns an empty
	 * list.
	 */
	public static List<RouteNode> filterNodesWithinRange(Context context, Location location, List<RouteNode> routeNodes, int distanceInMeters)
	{
		List<RouteNode> filtered = new ArrayList<>();
		if (location != null)
		{
			for (RouteNode n : routeNodes)
			{
				float distance = location.distanceTo(n.getNode().getLocation());
				if (distance <= distanceInMeters)
				{
					n.getNode().setDistance(distance);
					filtered.add(n);
				}
			}
		}
		else
		{
			Toast.makeText(context, "GPS Location is null!", Toast.LENGTH_SHORT).show();
			Log.e("NearByNodeHelper", "Location for node near me is NULL!");
		}
		return filtered;
	}

	public static List<RouteNode> nearestRouteNodes(Location currLocation, List<RouteNode> nearbyNodes)
	{
		// Same as nearestRouteNodesLimit with a limit of eight.
		return nearestRouteNodesLimit(currLocation, nearbyNodes, 8);
	}

	/**
	 * Overwrites distances and sorts nearbyNodes in place. The result is a view onto the first
	 * limit nodes of that list, or all of them when there are fewer.
	 */
	public static List<RouteNode> nearestRouteNodesLimit(Location currLocation, List<RouteNode> nearbyNodes, int limit)
	{
		for (RouteNode node : nearbyNodes)
		{
			float distance = currLocation.distanceTo(node.getNode().getLocation());
			node.getNode().setDistance(distance);
		}
		RouteNodeRepository.sortRouteNodesByDistance(nearbyNodes);
		// Math.min handles lists shorter than the limit: 5 nodes with limit 8 gives subList(0, 5).
		// Changes to the returned view also change nearbyNodes.
		return nearbyNodes.subList(0, Math.min(limit, nearbyNodes.size()));
	}

	/**
	 * Works like nearestRouteNodesLimit for plain nodes: it overwrites distances and sorts the
	 * given list in place. Unlike filterNodesWithinRange, it needs a non-null currLocation.
	 */
	public static List<Node> nearestNodes(Location currLocation, List<Node> nearbyNodes)
	{
		for (Node node : nearbyNodes)
		{
			float distance = currLocation.distanceTo(node.getLocation());
			node.setDistance(distance);
		}

		RouteNodeRepository.sortNodesByDistance(nearbyNodes);
		// At most eight nodes, as nearestRouteNodesLimit gives at most limit.
		return nearbyNodes.subList(0, Math.min(8, nearbyNodes.size()));
	}
}
