/*
 * Defines the Room schema and plumbing for the trip database: it creates my_trip and trip_route,
 * checks that an opened file's tables match that schema, wires the open helper, clears the tables
 * and creates the DAOs lazily. RoomOpenHelper drives the delegate by calling createAllTables for a
 * new file, validateMigration after migrations, and onOpen on each open; onOpen records the
 * connection and starts invalidation tracking. createInvalidationTracker lists the two tables so
 * Room can notify observers when they change, and each DAO receives this database on first use.
 */
package net.pelnonor.komutta2.mytrip.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.pelnonor.komutta2.mytrip.db.dao.RouteDao;
import net.pelnonor.komutta2.mytrip.db.dao.RouteDaoImpl;
import net.pelnonor.komutta2.mytrip.db.dao.TripDao;
import net.pelnonor.komutta2.mytrip.db.dao.TripDaoImpl;

@SuppressWarnings("unchecked")
public class MyTripDatabase_Impl extends MyTripDatabase {
  /**
   * Volatile, so a DAO published under the lock in tripDao or routeDao is seen fully built by
   * threads that read it without locking.
   */
  private volatile TripDao tripDaoCache;

  private volatile RouteDao routeDaoCache;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two strings at the end are the identity hash, which must match the
    // value written into room_master_table, and the legacy hash.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `my_trip`");
        db.execSQL("DROP TABLE IF EXISTS `trip_route`");
      }

      // Creates both tables, the trip_id index and the master table. The column lists must stay in
      // step with the checks in validateMigration.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `my_trip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `start` TEXT, `end` TEXT, `start_time` TEXT, `end_time` TEXT, `node_count` INTEGER NOT NULL, `distance` REAL NOT NULL, `is_running` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `trip_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip_id` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `time` TEXT, `map_order` INTEGER NOT NULL, FOREIGN KEY(`trip_id`) REFERENCES `my_trip`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // The non-unique index on trip_id serves lookups of route rows by trip; validateMigration
        // expects it under exactly this name.
        db.execSQL("CREATE  INDEX `index_trip_route_trip_id` ON `trip_route` (`trip_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that RoomOpenHelper reads back on open and compares with
        // the one it was given; if the schema changes without both being updated, opening fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a7ca4128720a1262ef8ac1816131756a\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        MyTripDatabase_Impl.this.mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the change tracking that lets observers hear about writes to the tables listed
        // in createInvalidationTracker.
        MyTripDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (MyTripDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyTripDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyTripDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (MyTripDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyTripDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyTripDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Each Column gives a name, a type, a not-null flag and a primary-key position: id is
        // INTEGER, not null, at position 1, while name is TEXT, nullable, at position 0, meaning
        // it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsMyTrip = new HashMap<String, TableInfo.Column>(9);
        _columnsMyTrip.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMyTrip.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMyTrip.put("start", new TableInfo.Column("start", "TEXT", false, 0));
        _columnsMyTrip.put("end", new TableInfo.Column("end", "TEXT", false, 0));
        _columnsMyTrip.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsMyTrip.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0));
        _columnsMyTrip.put("node_count", new TableInfo.Column("node_count", "INTEGER", true, 0));
        _columnsMyTrip.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsMyTrip.put("is_running", new TableInfo.Column("is_running", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyTrip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyTrip = new TableInfo("my_trip", _columnsMyTrip, _foreignKeysMyTrip, _indicesMyTrip);
        // TableInfo.read gathers what the file actually has; any mismatch in columns, foreign keys
        // or indices throws with both descriptions, so a bad migration stops the open instead of
        // running against the wrong shape.
        final TableInfo _existingMyTrip = TableInfo.read(db, "my_trip");
        if (! _infoMyTrip.equals(_existingMyTrip)) {
          throw new IllegalStateException("Migration didn't properly handle my_trip(net.pelnonor.komutta2.mytrip.db.entity.MyTrip).\n"
                  + " Expected:\n" + _infoMyTrip + "\n"
                  + " Found:\n" + _existingMyTrip);
        }
        final HashMap<String, TableInfo.Column> _columnsTripRoute = new HashMap<String, TableInfo.Column>(6);
        _columnsTripRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTripRoute.put("trip_id", new TableInfo.Column("trip_id", "INTEGER", true, 0));
        _columnsTripRoute.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsTripRoute.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsTripRoute.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsTripRoute.put("map_order", new TableInfo.Column("map_order", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripRoute = new HashSet<TableInfo.ForeignKey>(1);
        // trip_route.trip_id must refer to my_trip.id, with no action on update or delete,
        // matching the CREATE TABLE clause.
        _foreignKeysTripRoute.add(new TableInfo.ForeignKey("my_trip", "NO ACTION", "NO ACTION", Arrays.asList("trip_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTripRoute = new HashSet<TableInfo.Index>(1);
        _indicesTripRoute.add(new TableInfo.Index("index_trip_route_trip_id", false, Arrays.asList("trip_id")));
        final TableInfo _infoTripRoute = new TableInfo("trip_route", _columnsTripRoute, _foreignKeysTripRoute, _indicesTripRoute);
        final TableInfo _existingTripRoute = TableInfo.read(db, "trip_route");
        if (! _infoTripRoute.equals(_existingTripRoute)) {
          throw new IllegalStateException("Migration didn't properly handle trip_route(net.pelnonor.komutta2.mytrip.db.entity.TripRoute).\n"
                  + " Expected:\n" + _infoTripRoute + "\n"
                  + " Found:\n" + _existingTripRoute);
        }
      }
    }, "a7ca4128720a1262ef8ac1816131756a", "b7b0341e63ed3680491fd031ea41cfff");
    // The named file and the RoomOpenHelper callback go into the configuration, and the factory
    // from the Room configuration builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room refuses this call on the main thread, since deleting and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // trip_route names my_trip: the foreign key is checked when the transaction ends.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `my_trip`");
      _db.execSQL("DELETE FROM `trip_route`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file;
      // VACUUM then shrinks the file, but only when no outer transaction is still open, since
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "my_trip","trip_route");
  }

  @Override
  public TripDao tripDao() {
    // The unlocked read serves the common case, and the second null check under the lock keeps two
    // threads from each building a TripDaoImpl.
    if (tripDaoCache != null) {
      return tripDaoCache;
    } else {
      synchronized(this) {
        if(tripDaoCache == null) {
          tripDaoCache = new TripDaoImpl(this);
        }
        return tripDaoCache;
      }
    }
  }

  @Override
  public RouteDao routeDao() {
    if (routeDaoCache != null) {
      return routeDaoCache;
    } else {
      synchronized(this) {
        if(routeDaoCache == null) {
          routeDaoCache = new RouteDaoImpl(this);
        }
        return routeDaoCache;
      }
    }
  }
}
