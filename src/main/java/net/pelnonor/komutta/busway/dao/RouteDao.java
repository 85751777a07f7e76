/*
 * Runs queries over bw_route, which links corridors to nodes with a direction and a map_order,
 * joining bw_node and bw_corridor as each query needs. open() must be called first, because every
 * query uses the database it sets. Each query method except getNodeNames returns a cursor for the
 * caller to iterate and close; getNodeNames reads its cursor into a list and closes it. Type sets
 * are rendered by TypeSetFormatter and concatenated into the SQL text rather than bound as
 * arguments.
 */
package net.pelnonor.komutta.busway.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.TypeSetFormatter;

public class RouteDao {

    private KomuDbHelper dbHelper;
    private SQLiteDatabase database;

    private static final String[] columns = {"_id",
            "corridor_id",
            "node_id",
            "direction",
            "map_order",
            "type"};

    public RouteDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Lists node names along one corridor and direction ordered by bw_route _id, not by map_order,
     * so the route rows' ids set the sequence.
     */
    public Cursor queryNodeNamesRaw(int corridorId, int direction) throws SQLException {
        String driveString = "select bwn.name from bw_node as bwn inner join bw_route as bwr "
                + "on bwn._id=bwr.node_id where bwr.corridor_id=? and bwr.direction=? "
                + "order by bwr._id";

        Cursor cursor = database.rawQuery(
                driveString,
                new String[]{String.valueOf(corridorId), String.valueOf(direction)});
        return cursor;
    }

    public Cursor queryByNode(long nodeId) {
        return database.query(
                true,
                "bw_route",
                columns,
                "node_id=?",
                new String[]{String.valueOf(nodeId)},
                null, null, null, null);
    }

    /**
     * Finds corridors of the given types on which node 1 comes before node 2 in the same
     * direction. For example, on one direction of a corridor, node 1 at map_order 3 and node 2 at
     * map_order 7 gives a row, but 7 and 3 gives none. The result holds two columns named
     * map_order, the first for node 1 and the second for node 2, so they must be read by position.
     */
    public Cursor queryCommonCorridors(long nodeId1, long nodeId2, EnumSet<CType> cTypes) {
        String sql = "SELECT bwr1.corridor_id, bwr1.map_order, bwr2.map_order, " +
                "bwc.name, bwc.op_hours, bwc.op_days " +
                "FROM bw_route bwr1 " +
                "INNER JOIN bw_corridor bwc ON bwc._id = bwr1.corridor_id " +
                "INNER JOIN bw_route bwr2 ON bwr1.corridor_id = bwr2.corridor_id " +
                "WHERE bwr1.node_id =? " +
                "AND bwr2.node_id =? " +
                "AND bwr1.map_order < bwr2.map_order " +
                "AND bwr1.direction = bwr2.direction " +
                "AND bwc.type IN " +
                TypeSetFormatter.formatCTypes(cTypes);

        Cursor cursor = database.rawQuery(
                sql,
                new String[]{String.valueOf(nodeId1), String.valueOf(nodeId2)});

        return cursor;
    }

    /**
     * MAIN and REVERSE keep only route rows with that direction value. Any other Direction returns
     * both directions of the corridor, the higher direction value first and each direction in
     * map_order. The result has two columns named _id, the route's first and the node's second.
     */
    public Cursor queryByCorridorDirection(long corridorId, Direction direction) throws SQLException {
        String sql;

        switch (direction) {
            case MAIN:
            case REVERSE:
                sql = "SELECT bwr._id, " +
                        "bwr.type, " +
                        "bwn._id, " +
                        "bwn.name, " +
                        "bwn.latitude, " +
                        "bwn.longitude, " +
                        "bwn.d_type, " +
                        "bwr.direction, " +
                        "bwr.map_order " +
                        "FROM " +
                        "bw_node AS bwn INNER JOIN bw_route AS bwr "
                        + "ON bwn._id = bwr.node_id " +
                        "WHERE bwr.corridor_id =? " +
                        "AND bwr.direction =?"
                        + "ORDER BY bwr.direction DESC, "
                        + "bwr.map_order ASC";

                return database.rawQuery(sql, new String[]{
                        String.valueOf(corridorId),
                        String.valueOf(direction.getValue())
                });
            default:
                sql = "SELECT bwr._id, " +
                        "bwr.type, " +
                        "bwn._id, " +
                        "bwn.name, " +
                        "bwn.latitude, " +
                        "bwn.longitude, " +
                        "bwn.d_type, " +
                        "bwr.direction, " +
                        "bwr.map_order " +
                        "FROM " +
                        "bw_node AS bwn INNER JOIN bw_route AS bwr "
                        + "ON bwn._id = bwr.node_id " +
                        "WHERE bwr.corridor_id =? "
                        + ("ORDER BY bwr.direction DESC, "
                        + "bwr.map_order ASC");

                return database.rawQuery(sql, new String[]{
                        String.valueOf(corridorId),
                });
        }
    }

    /**
     * Both bounds are inclusive, so fromOrder 2 and toOrder 5 covers orders 2 through 5. Rows of
     * every direction within that range are returned, and no ORDER BY is given.
     */
    public Cursor queryNodeNamesBetween(Long corridorId, int fromOrder, int toOrder) {
        String sql = "SELECT bwn.name FROM "
                + "bw_route bwr INNER JOIN bw_node bwn "
                + "ON bwr.node_id = bwn._id "
                + "WHERE corridor_id =? AND map_order >=? AND map_order <=? ";

        return database.rawQuery(sql, new String[]{
                String.valueOf(corridorId),
                String.valueOf(fromOrder),
                String.valueOf(toOrder)
        });
    }

    /**
     * Returns every route row at nodes with this name, across all corridors, in the same column
     * layout and order as queryByCorridorDirection.
     */
    public Cursor queryByNodeName(String name) throws SQLException {
        String sql = "SELECT bwr._id, " +
                "bwr.type, " +
                "bwn._id, " +
                "bwn.name, " +
                "bwn.latitude, " +
                "bwn.longitude, " +
                "bwn.d_type, " +
                "bwr.direction, " +
                "bwr.map_order " +
                "FROM " +
                "bw_node AS bwn INNER JOIN bw_route AS bwr "
                + "ON bwn._id = bwr.node_id " +
                "WHERE bwn.name =? "
                + ("ORDER BY bwr.direction DESC, "
                + "bwr.map_order ASC");

        return database.rawQuery(sql, new String[]{
                name
        });
    }

    /**
     * The SQL has no placeholders, so the selection arguments are null; the route types are
     * inlined by TypeSetFormatter.
     */
    public Cursor queryByRouteTypes(EnumSet<RNType> rnTypes) {

        String sql = "SELECT bwr._id, " +
                "bwr.type, " +
                "bwn._id, " +
                "bwn.name, " +
                "bwn.latitude, " +
                "bwn.longitude, " +
                "bwn.d_type, " +
                "bwr.direction, " +
                "bwr.map_order " +
                "FROM " +
                "bw_route bwr INNER JOIN bw_node" +
                " bwn ON bwr.node_id = " +
                "bwn._id " +
                "WHERE bwr.type IN " +
                TypeSetFormatter.formatRNTypes(rnTypes).toString();

        return database.rawQuery(sql, null);
    }

    /**
     * GROUP BY corridor_id gives one row per corridor serving the node. bwr.type then comes from
     * one of that corridor's route rows at the node, picked by SQLite.
     */
    public Cursor queryCorridorsForNode(Node node) {
        String sql = "SELECT bwc.name, bwc.color, bwr.type " +
                "FROM bw_route bwr " +
                "INNER JOIN bw_corridor bwc " +
                "ON bwr.corridor_id= bwc._id " +
                "WHERE node_id=? GROUP BY corridor_id";
        return database.rawQuery(sql, new String[]{String.valueOf(node.getId())});
    }

    /**
     * Only nodes with the REAL d_type count, and each name appears once even when several routes
     * of this type stop there.
     */
    public Cursor queryNodeNamesByType(CType type) {
        String sql = "SELECT DISTINCT(bwn.name) FROM bw_route bwr " +
                "INNER JOIN bw_node bwn " +
                " ON bwr.node_id = bwn._id " +
                " INNER JOIN bw_corridor bwc " +
                " ON bwr.corridor_id = bwc._id " +
                " WHERE bwc.type =? AND bwn.d_type = "
                + NodeType.REAL.getValue();
        return database.rawQuery(sql, new String[]{String.valueOf(type.getValue())});
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public RouteDao open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Skips DUMMY nodes, removes repeated names and orders the result by map_order.
     */
    public Cursor queryDistinctNodeNames(long corridorId) {
        String sql = "SELECT DISTINCT(bwn.name) FROM "
                + "bw_node AS bwn "
                + "INNER JOIN bw_route AS bwr "
                + "ON bwn._id = bwr.node_id "
                + "WHERE bwr.corridor_id =? "
                + "AND bwn.d_type !=? "
                + "ORDER BY bwr.map_order";

        Cursor cursor = database.rawQuery(sql,
                new String[]{
                        String.valueOf(corridorId),
                        String.valueOf(NodeType.DUMMY.getValue())
                });

        return cursor;
    }

    /**
     * Collects the names from queryNodeNamesRaw in its order and closes the cursor; returns an
     * empty list when there are no rows.
     */
    public List<String> getNodeNames(int corridorId, int direction) {
        List<String> nodeNames = new ArrayList<>();
        Cursor cursor = queryNodeNamesRaw(corridorId, direction);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    nodeNames.add(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return nodeNames;
    }
}
