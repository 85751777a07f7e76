/*
 * Creates and upgrades user.db, which holds favorites, geofence entries and dupo records, at
 * schema version 13. An upgrade from any older version drops all three tables, plus an older table
 * named favorites, and recreates them empty, so the stored rows are lost when the version goes up.
 */
package net.pelnonor.komutta.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        super(context, "user.db", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("UserDBHelper", "Initiate user db");
        // These columns match FavoriteDao's columns array; name and param are not null, so an
        // insert without them fails.
        db.execSQL("create table favorite (_id integer primary key autoincrement, type integer not null, name string not null, param string not null);");
        db.execSQL("create table ci_geofence (_id integer primary key autoincrement, name text not null, ts text not null, type integer not null, extra text);");
        db.execSQL("create table dupo (_id integer primary key autoincrement, key string not null, sku_id string, order_id string, purchase_time integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("UserDBHelper", "Upgrading USER database from version " + oldVersion + " to "
                + newVersion);
        db.execSQL("DROP TABLE IF EXISTS favorites");
        db.execSQL("DROP TABLE IF EXISTS favorite");
        db.execSQL("DROP TABLE IF EXISTS ci_geofence");
        db.execSQL("DROP TABLE IF EXISTS dupo");
        onCreate(db);
    }
}
