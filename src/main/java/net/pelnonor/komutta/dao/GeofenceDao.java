/*
 * Reads non-dummy station rows from the local database and turns them into name lists or Node
 * objects with a coordinate. open must run before queryAll, getAllNames or getFilteredNames, since
 * they use the database it sets. getFilteredNames builds on getAllNames, which walks the cursor
 * from queryAll and closes it.
 */
package net.pelnonor.komutta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta2.train.stations.StationCodes;

public class GeofenceDao {

    private static final String[] STATION_COLUMNS = {
            "_id", "name", "latitude", "longitude", "d_type"
    };

    private SQLiteDatabase database;
    private KomuDbHelper dbHelper;

    public GeofenceDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public GeofenceDao open() {
        this.database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Maps the cursor's current row to a Node with its id, name and a Location from latitude and
     * longitude. The cursor must already sit on a row that has those columns.
     */
    public Node fromCursor(Cursor cursor) {
        Node node = new Node();
        node.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        node.setName(cursor.getString(cursor.getColumnIndex("name")));

        Location location = new Location("");
        location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

        node.setLocation(location);

        return node;
    }

    /**
     * Selects every station whose d_type differs from the DUMMY value, ordered by name. The caller
     * owns the returned cursor.
     */
    public Cursor queryAll() {
        Cursor cursor = database.query("station",
                STATION_COLUMNS, "d_type !=?",
                new String[]{String.valueOf(NodeType.DUMMY.getValue())}, null, null, "name");
        return cursor;
    }

    public List<String> getAllNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = queryAll();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    names.add(name);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return names;
    }

    /**
     * List.remove(Object) drops only the first match for each excluded name, so a name that
     * appears twice keeps its second copy.
     */
    public List<String> getFilteredNames() {
        List<String> names  = getAllNames();
        for(int i = 0; i < StationCodes.excludedStations.length; i++) {
            names.remove(StationCodes.excludedStations[i]);
        }
        return names;
    }

}
