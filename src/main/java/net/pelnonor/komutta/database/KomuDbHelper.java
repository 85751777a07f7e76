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
