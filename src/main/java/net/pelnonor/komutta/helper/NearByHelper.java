/*
 * Finds the corridors a node lies on through RouteDao cursors. queryNearBy turns each cursor row
 * into a NearBy with the corridor name, colour and a RouteNode of the row's type bound to the
 * queried node. nearestForNodes takes the first row for each node and drops dummy shelters, dummy
 * stations, toll entries and toll exits.
 */
package net.pelnonor.komutta.helper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.RNType;

public class NearByHelper
{

	/**
	 * Output keeps the order of nodes and holds at most one entry per node. Every node needs at
	 * least one corridor row, because get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	public static List<NearBy> nearestForNodes(RouteDao routeDao, List<Node> nodes)
	{
		List<NearBy> results = new ArrayList<>();


		for (Node node : nodes)
		{
			// Only the first row is considered; if its type is filtered out, later rows for the
			// same node are not tried.
			NearBy nearBy = queryNearBy(routeDao, node).get(0);
			RNType type = nearBy.getRouteNode().getType();
			if (RNType.DUMMY_BW_SHELTER != type
					  && RNType.DUMMY_APTB_SHELTER != type
					  && RNType.DUMMY_FEEDER_SHELTER != type
					  && RNType.TOLL_ENTRY != type
					  && RNType.TOLL_EXIT != type
					  && RNType.DUMMY_STATION != type
					  )
			{
				results.add(nearBy);
			}
		}

		return results;
	}

	public static List<NearBy> queryNearBy(RouteDao routeDao, Node node)
	{
		List<NearBy> nearByList = new ArrayList<>();
		Cursor cursor = routeDao.queryCorridorsForNode(node);
		// A null cursor, or one with no rows, gives an empty list.
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					NearBy nearBy = new NearBy();

					String corName = cursor.getString(cursor.getColumnIndex("name"));
					String color = cursor.getString(cursor.getColumnIndex("color"));

					int nearType = cursor.getInt(cursor.getColumnIndex("type"));

					RouteNode routeNode = new RouteNode();
					// Every NearBy made here shares the same node object, so a later change to
					// that node shows in all of them.
					routeNode.setType(RNType.toEnum(nearType));
					routeNode.setNode(node);

					nearBy.setCorName(corName);
					nearBy.setColor(color);
					nearBy.setRouteNode(routeNode);

					nearByList.add(nearBy);
				}

				while (cursor.moveToNext());

			}

			cursor.close();
		}
		return nearByList;
	}
}
