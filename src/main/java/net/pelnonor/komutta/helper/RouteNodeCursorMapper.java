/*
 * Maps the current cursor row into a RouteNode and its Node, reading columns by position rather
 * than by name, so the query's column order must match. Each reader expects route node id, type,
 * node id, name, latitude, longitude and dType in that order. readRouteNodeShort skips one column
 * after the id, and readRouteNode also reads optional direction and map-order columns. None of
 * them moves the cursor.
 */
package net.pelnonor.komutta.helper;

import android.database.Cursor;
import android.location.Location;

import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.RNType;

public class RouteNodeCursorMapper
{

	/**
	 * With seven columns only the base fields are set. An eighth column adds the direction and a
	 * ninth the map order; any further columns are ignored.
	 */
	public static RouteNode readRouteNode(Cursor cursor)
	{
		RouteNode r = new RouteNode();
		int i = 0;
		r.setId(cursor.getLong(i));
		i++;
		r.setType(RNType.toEnum(cursor.getInt(i)));
		i++;
		Node s = new Node();
		s.setId(cursor.getLong(i));
		i++;
		s.setName(cursor.getString(i));
		i++;
		// The Location gets an empty provider name; only latitude and longitude are set.
		Location loc = new Location("");
		loc.setLatitude(cursor.getDouble(i));
		i++;
		loc.setLongitude(cursor.getDouble(i));
		s.setLocation(loc);
		i++;
		s.setDType(cursor.getInt(i));
		i++;
		// i is 7 here, so a nine-column cursor gives 2 and both optional fields are read.
		int nodeAdditionalCount = cursor.getColumnCount() - i;
		if (nodeAdditionalCount > 0)
		{
			r.setDirection(Direction.toEnum(cursor.getInt(i)));
			i++;
		}
		if (nodeAdditionalCount > 1)
		{
			r.setMapOrder(cursor.getInt(i));
		}
		r.setNode(s);

		return r;
	}

	public static RouteNode readRouteNodeShort(Cursor cursor)
	{
		RouteNode r = new RouteNode();
		int i = 0;
		r.setId(cursor.getLong(i));
		i++;
		i++; // Column 1 is not read
		// Every later field is one column to the right of readRouteNodeBasic's layout, so dType
		// comes from column 7 and the cursor needs at least eight columns.
		r.setType(RNType.toEnum(cursor.getInt(i)));
		i++;
		Node s = new Node();
		s.setId(cursor.getLong(i));
		i++;
		s.setName(cursor.getString(i));
		i++;
		Location loc = new Location("");
		loc.setLatitude(cursor.getDouble(i));
		i++;
		loc.setLongitude(cursor.getDouble(i));
		s.setLocation(loc);
		i++;
		s.setDType(cursor.getInt(i));
		r.setNode(s);

		return r;
	}

	/**
	 * Same seven-column layout as readRouteNode without the optional direction and map order;
	 * extra columns are ignored.
	 */
	public static RouteNode readRouteNodeBasic(Cursor cursor)
	{
		RouteNode r = new RouteNode();
		int i = 0;
		r.setId(cursor.getLong(i));
		i++;
		r.setType(RNType.toEnum(cursor.getInt(i)));
		i++;
		Node s = new Node();
		s.setId(cursor.getLong(i));
		i++;
		s.setName(cursor.getString(i));
		i++;
		Location loc = new Location("");
		loc.setLatitude(cursor.getDouble(i));
		i++;
		loc.setLongitude(cursor.getDouble(i));
		s.setLocation(loc);
		i++;
		s.setDType(cursor.getInt(i));
		r.setNode(s);

		return r;
	}
}
