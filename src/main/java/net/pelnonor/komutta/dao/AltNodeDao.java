/*
 * Reads train line stops joined with their stations. A caller builds it on a helper and calls open
 * to set the database. It then queries by station name and gets back a live cursor, which the
 * caller must close.
 */
package net.pelnonor.komutta.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.KomuDbHelper;

public class AltNodeDao {

    private static final String[] LINE_STATION_COLUMNS = {
            "_id", "line_id", "station_id", "map_order", "type"
    };

    private SQLiteDatabase database;
    private KomuDbHelper dbHelper;

    public AltNodeDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public AltNodeDao open() throws SQLException {
        this.database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns one row per line stop at the station whose name matches exactly, sorted by
     * map_order. The database is null until open has run. Two result columns are both named _id,
     * so read them by index.
     */
    public Cursor findByStationName(String stationName) throws SQLException {
        Cursor cursor = database.rawQuery(
                "SELECT ls._id, ls.map_order, ls.type, " +
                        "s._id, s.name, s.latitude, s.longitude, s.d_type FROM train_line_station AS ls " +
                        "INNER JOIN station AS s ON ls.station_id = s._id WHERE s.name=? ORDER BY map_order",
                new String[]{stationName});
        return cursor;
    }

}
