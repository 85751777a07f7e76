package net.pelnonor.komutta2.mytrip.db;

import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.pelnonor.komutta2.mytrip.db.dao.RouteDao;
import net.pelnonor.komutta2.mytrip.db.dao.RouteDaoImpl;
import net.pelnonor.komutta2.mytrip.db.dao.TripDao;
import net.pelnonor.komutta2.mytrip.db.dao.TripDaoImpl;

/**
 * Concrete database: it creates and checks both tables, turns on foreign keys at open, and hands
 * out one DAO of each kind.
 */
@SuppressWarnings("unchecked")
public class MyTripDatabase_Impl extends MyTripDatabase {
  private volatile TripDao tripDaoCache;

  private volatile RouteDao routeDaoCache;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    // The first hash passed here must equal the identity_hash written into room_master_table
    // below.
    final h _openHelper = new h(configuration, new h.a_2(1) {
      // Drops both tables, so all trips and their points are lost.
      @Override
      public void a(android.arch.b.a.b db) {
        db.c("DROP TABLE IF EXISTS `my_trip`");
        db.c("DROP TABLE IF EXISTS `trip_route`");
      }

      // Creates both tables, the trip_id index and the master table. The column lists must stay in
      // step with the checks in e.
      @Override
      public void b(android.arch.b.a.b db) {
        db.c("CREATE TABLE IF NOT EXISTS `my_trip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `start` TEXT, `end` TEXT, `start_time` TEXT, `end_time` TEXT, `node_count` INTEGER NOT NULL, `distance` REAL NOT NULL, `is_running` INTEGER NOT NULL)");
        // Once foreign keys are on, every trip_route row must reference an existing my_trip id. NO
        // ACTION means deleting a trip that still has points fails instead of cascading.
        db.c("CREATE TABLE IF NOT EXISTS `trip_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip_id` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `time` TEXT, `map_order` INTEGER NOT NULL, FOREIGN KEY(`trip_id`) REFERENCES `my_trip`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes trip_id so that lookups of one trip's points avoid a full scan.
        db.c("CREATE  INDEX `index_trip_route_trip_id` ON `trip_route` (`trip_id`)");
        db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id keeps exactly one master row, and OR REPLACE overwrites it on a repeat
        // run.
        db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a7ca4128720a1262ef8ac1816131756a\")");
      }

      @Override
      public void c(android.arch.b.a.b db) {
        // The connection is stored first, so the steps that follow in the open path can use it.
        MyTripDatabase_Impl.this.a = db;
        // SQLite starts each connection with foreign keys off. Without this, the trip_route
        // constraint is never enforced.
        db.c("PRAGMA foreign_keys = ON");
        MyTripDatabase_Impl.this.a(db);
        // Callbacks are optional. Each registered one receives the open db, in list order.
        if (MyTripDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = MyTripDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b) MyTripDatabase_Impl.this.c_3.get(_i)).b(db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b db) {
        if (MyTripDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = MyTripDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b) MyTripDatabase_Impl.this.c_3.get(_i)).a(db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b db) {
        // Expected shape of my_trip. The boolean mirrors NOT NULL in the CREATE statement, and
        // only id gets 1, matching its PRIMARY KEY.
        final HashMap<String, android.arch.b.b.b.b.a_2> _columnsMyTrip = new HashMap<String, android.arch.b.b.b.b.a_2>(9);
        _columnsMyTrip.put("id", new android.arch.b.b.b.b.a_2("id", "INTEGER", true, 1));
        _columnsMyTrip.put("name", new android.arch.b.b.b.b.a_2("name", "TEXT", false, 0));
        _columnsMyTrip.put("start", new android.arch.b.b.b.b.a_2("start", "TEXT", false, 0));
        _columnsMyTrip.put("end", new android.arch.b.b.b.b.a_2("end", "TEXT", false, 0));
        _columnsMyTrip.put("start_time", new android.arch.b.b.b.b.a_2("start_time", "TEXT", false, 0));
        _columnsMyTrip.put("end_time", new android.arch.b.b.b.b.a_2("end_time", "TEXT", false, 0));
        _columnsMyTrip.put("node_count", new android.arch.b.b.b.b.a_2("node_count", "INTEGER", true, 0));
        _columnsMyTrip.put("distance", new android.arch.b.b.b.b.a_2("distance", "REAL", true, 0));
        _columnsMyTrip.put("is_running", new android.arch.b.b.b.b.a_2("is_running", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.b.b_2> _foreignKeysMyTrip = new HashSet<android.arch.b.b.b.b.b_2>(0);
        final HashSet<android.arch.b.b.b.b.d> _indicesMyTrip = new HashSet<android.arch.b.b.b.b.d>(0);
        final android.arch.b.b.b.b _infoMyTrip = new android.arch.b.b.b.b("my_trip", _columnsMyTrip, _foreignKeysMyTrip, _indicesMyTrip);
        final android.arch.b.b.b.b _existingMyTrip = android.arch.b.b.b.b.a(db, "my_trip");
        // Any drift, such as a column added to the CREATE statement but not above, throws
        // IllegalStateException listing the expected and found schema.
        if (! _infoMyTrip.equals(_existingMyTrip)) {
          throw new IllegalStateException("Migration didn't properly handle my_trip(net.pelnonor.komutta2.mytrip.db.entity.MyTrip).\n"
                  + " Expected:\n" + _infoMyTrip + "\n"
                  + " Found:\n" + _existingMyTrip);
        }
        final HashMap<String, android.arch.b.b.b.b.a_2> _columnsTripRoute = new HashMap<String, android.arch.b.b.b.b.a_2>(6);
        _columnsTripRoute.put("id", new android.arch.b.b.b.b.a_2("id", "INTEGER", true, 1));
        _columnsTripRoute.put("trip_id", new android.arch.b.b.b.b.a_2("trip_id", "INTEGER", true, 0));
        _columnsTripRoute.put("latitude", new android.arch.b.b.b.b.a_2("latitude", "TEXT", false, 0));
        _columnsTripRoute.put("longitude", new android.arch.b.b.b.b.a_2("longitude", "TEXT", false, 0));
        _columnsTripRoute.put("time", new android.arch.b.b.b.b.a_2("time", "TEXT", false, 0));
        _columnsTripRoute.put("map_order", new android.arch.b.b.b.b.a_2("map_order", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.b.b_2> _foreignKeysTripRoute = new HashSet<android.arch.b.b.b.b.b_2>(1);
        // Mirrors the FOREIGN KEY clause: trip_id to my_trip.id, NO ACTION on update and delete.
        // Both must change together.
        _foreignKeysTripRoute.add(new android.arch.b.b.b.b.b_2("my_trip", "NO ACTION", "NO ACTION", Arrays.asList("trip_id"), Arrays.asList("id")));
        final HashSet<android.arch.b.b.b.b.d> _indicesTripRoute = new HashSet<android.arch.b.b.b.b.d>(1);
        // Must match the CREATE INDEX statement by name and by its single column.
        _indicesTripRoute.add(new android.arch.b.b.b.b.d("index_trip_route_trip_id", false, Arrays.asList("trip_id")));
        final android.arch.b.b.b.b _infoTripRoute = new android.arch.b.b.b.b("trip_route", _columnsTripRoute, _foreignKeysTripRoute, _indicesTripRoute);
        final android.arch.b.b.b.b _existingTripRoute = android.arch.b.b.b.b.a(db, "trip_route");
        if (! _infoTripRoute.equals(_existingTripRoute)) {
          throw new IllegalStateException("Migration didn't properly handle trip_route(net.pelnonor.komutta2.mytrip.db.entity.TripRoute).\n"
                  + " Expected:\n" + _infoTripRoute + "\n"
                  + " Found:\n" + _existingTripRoute);
        }
      }
    }, "a7ca4128720a1262ef8ac1816131756a", "b7b0341e63ed3680491fd031ea41cfff");
    final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.a(configuration.b)
        .a(configuration.c)
        .a(_openHelper)
        .a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // Lists the same two tables that the create step makes.
    return new android.arch.b.b.d(this, "my_trip","trip_route");
  }

  @Override
  public TripDao tripDao() {
    // Lazy creation with a double check. The volatile field lets the unlocked read see a fully
    // built DAO, and the check inside the lock stops two threads from each creating one.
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
    // Same pattern, so at most one RouteDaoImpl exists per database instance.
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
