package net.pelnonor.komutta.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.util.PreferenceUtil;

/**
 * Opens the per-city data database. The version comes from getDbVersion, so a higher stored value
 * than the file's version runs onUpgrade.
 */
public class KomuDbHelper extends SQLiteOpenHelper {

    private Context context;
    
    public KomuDbHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.context = context;
        Log.d("KomuDBHelper", "KomuDBHelper created with dbName: "+dbName);
    }
    
    /**
     * Creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	deleteOldDatabases(context);
    }

    /**
     * The city file holds Room's tables (AppDatabase), keyed by id, with the stations in
     * train_station; the older DAOs name the key _id and the stations table station. SQLite looks
     * names up in the temp schema first, so these views of this connection give the older queries
     * their names over the same rows, and leave the file as Room made it. A node distance the older
     * layer caches is inserted through the temp trigger and the file's legacy_bw_node_distance view
     * (a temp trigger may not name main.bw_node_distance itself).
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS legacy_bw_node_distance AS SELECT origin, dest, distance FROM bw_node_distance");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS legacy_bw_node_distance_insert INSTEAD OF INSERT ON legacy_bw_node_distance"
                + " BEGIN INSERT INTO bw_node_distance (origin, dest, distance) VALUES (NEW.origin, NEW.dest, NEW.distance); END");
        for (String view : LEGACY_VIEWS) {
            db.execSQL("CREATE TEMP VIEW IF NOT EXISTS " + view);
        }
        db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS bw_node_distance_insert INSTEAD OF INSERT ON bw_node_distance"
                + " BEGIN INSERT INTO legacy_bw_node_distance (origin, dest, distance) VALUES (NEW.origin, NEW.dest, NEW.distance); END");
    }

    private static final String[] LEGACY_VIEWS = {
            "bw_corridor AS SELECT id AS _id, name, color, label, info, type, op_days, op_hours FROM main.bw_corridor",
            "bw_node AS SELECT id AS _id, name, longitude, latitude, d_type FROM main.bw_node",
            "bw_route AS SELECT id AS _id, corridor_id, node_id, direction, map_order, type FROM main.bw_route",
            "bw_node_distance AS SELECT id AS _id, origin, dest, distance FROM main.bw_node_distance",
            "angkot_node AS SELECT id AS _id, name, longitude, latitude, d_type FROM main.angkot_node",
            "angkot_trayek AS SELECT id AS _id, name, vehicle_name, vehicle_no, fee, type, color, op_days, op_hours FROM main.angkot_trayek",
            "angkot_route AS SELECT id AS _id, trayek_id, node_id, direction, map_order, type FROM main.angkot_route",
            "taxi AS SELECT id AS _id, name FROM main.taxi",
            "taxi_phone AS SELECT id AS _id, taxi_id, phone FROM main.taxi_phone",
            "train_line_station AS SELECT id AS _id, line_id, station_id, map_order, type FROM main.train_line_station",
            "station AS SELECT id AS _id, name, longitude, latitude, d_type FROM main.train_station"
    };

    /**
     * Returns 0 when no city name can be extracted from dbName. Otherwise it returns the int
     * preference stored under that city name.
     */
    public static int getDbVersion(Context context, String dbName) {
        String cityName = CityUtil.extractCityName(dbName);
        if( "".equals(cityName) ) return 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context);
        int oldVersion = PreferenceUtil.getIntPreference(sp,cityName);
        return oldVersion;
    }

    /**
     * Does nothing for a null context. Only these two fixed file names are removed, never the
     * current city database.
     */
    public static void deleteOldDatabases(Context context) {
        if(context != null) {
            Log.i("KomuDBHelper","Deleting old database: komutta_data.db");
            context.deleteDatabase("komutta_data.db");
            Log.i("KomuDBHelper","Deleting old database: angkot_data.db");
            context.deleteDatabase("angkot_data.db");
        }
    }
}
