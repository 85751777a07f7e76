/*
 * Stores and looks up distances between pairs of named nodes in bw_node_distance. open() must run
 * before insert or query, because both use the database it sets. getDistance wraps query, reads
 * the first row and closes the cursor.
 */
package net.pelnonor.komutta.busway.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.KomuDbHelper;

public class NodeDistanceDao {

    private KomuDbHelper dbHelper;
    private SQLiteDatabase database;

    private static final String[] columns = {"_id",
            "origin", "dest",
            "distance"};

    public NodeDistanceDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * The row goes through KomuDbHelper's bw_node_distance view into the file's table, so -1 comes
     * back even when it is stored. An existing pair is not checked, so duplicates can be stored.
     */
    public long insert(String origin, String dest, float distance) {
        ContentValues values = new ContentValues();
        values.put("origin", origin);
        values.put("dest", dest);
        values.put("distance", distance);

        return database.insert("bw_node_distance", null, values);
    }

    /**
     * Matches the ordered pair exactly, so a distance stored from A to B is not found when asking
     * from B to A.
     */
    public Cursor query(String origin, String dest) {
        String clause = "origin=? AND dest=?";

        return database.query(
                true,
                "bw_node_distance",
                columns,
                clause,
                new String[]{origin, dest},
                null, null, null, null);
    }

    public NodeDistanceDao open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns -1 when no row matches the pair. When the pair was stored more than once, the first
     * row returned supplies the value.
     */
    public float getDistance(String origin, String dest) {
        Cursor cursor = query(origin, dest);
        float distance = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                distance = cursor.getFloat(cursor.getColumnIndex("distance"));
            }
            cursor.close();
        }
        return distance;
    }
}
