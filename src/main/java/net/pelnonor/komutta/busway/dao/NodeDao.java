/*
 * Reads bw_node rows through a database from KomuDbHelper, and open() must set that database
 * before any query runs. queryByName and queryVisible return cursors that the caller must close.
 * readNode maps the current row to a Node. findByName ties these steps together and closes its own
 * cursor.
 */
package net.pelnonor.komutta.busway.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.NodeType;

public class NodeDao {

    private KomuDbHelper dbHelper;
    private SQLiteDatabase database;

    private static final String[] columns = {"_id", "name",
            "longitude", "latitude", "d_type"};

    public NodeDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public Cursor queryByName(String nodeName) {
        return database.query(
                true,
                "bw_node",
                columns,
                "name=?",
                new String[]{nodeName},
                null, null, null, null);
    }

    public NodeDao open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Builds a Node from the current row, putting latitude and longitude into a Location. The
     * d_type column is selected but not copied into the Node.
     */
    public Node readNode(Cursor cursor) {
        Node node = new Node();
        node.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        node.setName(cursor.getString(cursor.getColumnIndex("name")));
        Location loc = new Location("");
        loc.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        loc.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        node.setLocation(loc);
        return node;
    }

    /**
     * Returns every node whose d_type differs from the DUMMY value, with distinct rows.
     */
    public Cursor queryVisible() {
        return database.query(
                true,
                "bw_node",
                columns,
                "d_type!=?",
                new String[]{String.valueOf(NodeType.DUMMY.getValue())},
                null, null, null, null);
    }

    /**
     * Returns the first matching node, or null when no node has this name.
     */
    public Node findByName(String nodeName) {
        Cursor cursor = queryByName(nodeName);
        Node node = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                node = readNode(cursor);
            }
            cursor.close();
        }
        return node;
    }
}
