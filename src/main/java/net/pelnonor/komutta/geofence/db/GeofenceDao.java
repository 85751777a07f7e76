/*
 * Stores geofence records in the "ci_geofence" table, looked up by a name together with an integer
 * type. The records can also be joined by name against the bw_node table of a second database.
 * Callers run open() first and then insert, look up, update or delete rows; fromCursor turns a row
 * into a KGeofence. queryJoinedBwNodes and detachAppDb form a pair: the first attaches the other
 * database under the alias appdb and the second removes it.
 */
package net.pelnonor.komutta.geofence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.UserDbHelper;
import net.pelnonor.komutta.model.KGeofence;
import net.pelnonor.komutta.model.enums.CIType;

public class GeofenceDao {

    private static final String[] columns = new String[]{
            "_id",
            "name",
            "ts",
            "type",
            "extra"
    };

    private SQLiteDatabase database;
    private UserDbHelper helper;

    public GeofenceDao(UserDbHelper helper) {
        this.helper = helper;
    }

    public GeofenceDao open() throws SQLException {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert reports.
     */
    public long insertGeofence(String busName, String busTimeStamp, int type, String extra) {

        ContentValues values = new ContentValues();
        values.put("name", busName);
        values.put("ts", busTimeStamp);
        values.put("type", type);
        values.put("extra", extra);

        return database.insert("ci_geofence", null, values);
    }


    /**
     * The attachment stays on this connection until detachAppDb runs. Calling this a second time
     * without detaching fails, because SQLite rejects a second ATTACH under the alias appdb.
     */
    public Cursor queryJoinedBwNodes(SQLiteDatabase busDb) {
        // attach the given database to this one as appdb
        database.execSQL("ATTACH DATABASE ? as appdb", new String[]{busDb.getPath()});

        return database.rawQuery(
                "SELECT bwn.*, cig.* FROM ci_geofence cig " +
                        "INNER JOIN appdb.bw_node bwn ON cig.name = bwn.name",
                null
        );
    }

    public void detachAppDb() {

        database.execSQL("DETACH DATABASE appdb");
    }

    public Cursor queryByNameAndType(String name, int type) {

        // distinct=true drops duplicate rows. The type is bound as its decimal string, so 2
        // becomes "2".
        return database.query(true, "ci_geofence",

                columns,
                "name=? AND type=?",
                new String[]{name, String.valueOf(type)},
                null,
                null,
                null,
                null
        );
    }

    public boolean updateGeofence(long id, String name, String timestamp, int type, String extra) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ts", timestamp);
        values.put("type", type);
        values.put("extra", extra);

        int nRec = database.update("ci_geofence", values,
                "_id=?",
                new String[]{String.valueOf(id)}
        );

        // Returns true when the _id matched a row; an unknown id leaves the table unchanged and
        // returns false.
        return nRec > 0;
    }

    public boolean deleteByNameAndType(String busName, int type) {

        return database.delete("ci_geofence",
                "name=? AND type=?",
                new String[]{busName, String.valueOf(type)}
        ) > 0;
    }

    /**
     * Reads the row the cursor is currently on. The caller must have moved the cursor to a row,
     * and the cursor must contain all five columns, as the one from queryByNameAndType does.
     */
    public KGeofence fromCursor(Cursor cursor) {

        KGeofence toReturn = new KGeofence();
        toReturn.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        toReturn.setName(cursor.getString(cursor.getColumnIndex("name")));
        toReturn.setTimestamp(cursor.getString(cursor.getColumnIndex("ts")));
        toReturn.setType(cursor.getInt(cursor.getColumnIndex("type")));
        toReturn.setExtra(cursor.getString(cursor.getColumnIndex("extra")));

        return toReturn;
    }

    /**
     * Uses the enum's integer value as the stored type. Returns the first matching row, or null
     * when none matches, and closes the cursor in both cases.
     */
    public KGeofence findByNameAndType(String name, CIType type) {

        Cursor cursor = queryByNameAndType(name, type.getValue());
        KGeofence resultModel = null;

        if(cursor != null) {

            if(cursor.moveToFirst()) resultModel = fromCursor(cursor);

            cursor.close();
        }

        return resultModel;
    }

    /**
     * Changes only the extra column of every row with this name and type; name, ts and type stay
     * as they were.
     */
    public boolean updateExtra(String name, int type, String extra) {

        ContentValues values = new ContentValues();
        values.put("extra", extra);

        int nRec = database.update("ci_geofence", values,
                "name=? AND type=?",
                new String[]{name, String.valueOf(type)}
        );

        return nRec > 0;
    }

    /**
     * Removes every row of the given type whatever its name, and returns true if any row was
     * removed.
     */
    public boolean deleteByType(CIType geofence) {

        return database.delete("ci_geofence",
                "type=?",
                new String[]{String.valueOf(geofence.getValue())}
        ) > 0;
    }
}
