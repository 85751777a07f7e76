/*
 * Keeps one process-wide Room database for trips and their route points, built lazily on first
 * request and exposing the trip and route DAOs.
 */
package net.pelnonor.komutta2.mytrip.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.util.Log;

import net.pelnonor.komutta2.mytrip.db.dao.RouteDao;
import net.pelnonor.komutta2.mytrip.db.dao.TripDao;

public abstract class MyTripDatabase extends RoomDatabase {

    private static MyTripDatabase instance;

    public static MyTripDatabase getDatabase(Context context) {
        if (instance == null) {
            // The default file is my_trip.db; a later buildDatabase call with another name still
            // returns this instance, because building happens only while instance is null.
            buildDatabase(context, "my_trip.db");
        }
        return instance;
    }


    public static MyTripDatabase buildDatabase(Context context, String dbName) {
        if (instance == null) {
            Log.d("MyTripDatabase", "getDatabase: Building database for " + dbName);
            // The application context keeps the database from holding on to an Activity.
            instance =
                    Room.databaseBuilder(
                            context.getApplicationContext(), MyTripDatabase.class, dbName)
                            .build();
        }
        return instance;
    }

    public static void destroyInstance() {
        instance.close();
        instance = null;
    }

    public abstract TripDao tripDao();
    public abstract RouteDao routeDao();
}
