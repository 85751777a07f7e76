/*
 * Reads angkot nodes (id, name and coordinates) from the angkot_node table of the city database
 * through a KomuDbHelper. open() must run before any query, because every query uses the database
 * it stores; DatabaseManager calls it when it first builds this DAO. getNodeByName runs
 * queryByName, maps the first row with cursorToNode and closes the cursor. Callers of queryByName
 * or queryAll own the cursor they get back and must close it.
 */
package net.pelnonor.komutta.data.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.Node;

public class AngkotNodeDao {
    private static final String[] columns = {
            "_id",
            "name",
            "longitude",
            "latitude",
            "d_type",
    };

    private KomuDbHelper helper;
    private SQLiteDatabase db;

    public AngkotNodeDao(KomuDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Matches the name exactly, not as a pattern, and the distinct flag drops duplicate rows.
     */
    public Cursor queryByName(String name) {
        return db.query(true, "angkot_node",
                columns,
                "name=?",
                new String[]{name},
                null,
                null,
                null,
                null);
    }

    public AngkotNodeDao open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Reads columns by name, so the cursor must carry _id, name, latitude and longitude, as the
     * columns array does; d_type is selected but not read here. The Location gets an empty
     * provider string, and only its coordinates are set.
     */
    public Node cursorToNode(Cursor cursor) {
        Node node = new Node();
        node.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        node.setName(cursor.getString(cursor.getColumnIndex("name")));
        Location l = new Location("");
        l.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        l.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        node.setLocation(l);
        return node;
    }

    /**
     * Returns every node, sorted by name.
     */
    public Cursor queryAll() {
        return db.query("angkot_node", columns, null, null, null, null, "name");
    }

    /**
     * Returns null when no row has the name; when several rows match, only the first one the
     * cursor returns is used.
     */
    public Node getNodeByName(String name) {
        Node node = null;
        Cursor cursor = queryByName(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                node = cursorToNode(cursor);
            }
            cursor.close();
        }
        return node;
    }
}
