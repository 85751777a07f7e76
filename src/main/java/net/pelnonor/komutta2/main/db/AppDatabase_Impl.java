/*
 * Implements AppDatabase on Room's runtime. It creates a SQLite schema of seventeen data tables,
 * checks that schema after migrations, wipes every table on request, and hands out one lazily
 * built DAO object per DAO type. createOpenHelper wires a RoomOpenHelper delegate into the
 * platform SQLite helper, so table creation, the schema check and the per-connection setup in
 * onOpen run as the database file is opened. Each DAO getter builds its implementation on first
 * use under the instance lock, passes this database to its constructor and caches it in a volatile
 * field. The same seventeen table names recur in dropAllTables, createAllTables,
 * validateMigration, clearAllTables and createInvalidationTracker, so these lists must change
 * together.
 */
package net.pelnonor.komutta2.main.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.pelnonor.komutta2.angkot.dao.AngkotNodeDao;
import net.pelnonor.komutta2.angkot.dao.AngkotNodeDaoImpl;
import net.pelnonor.komutta2.angkot.dao.AngkotQueryDao;
import net.pelnonor.komutta2.angkot.dao.AngkotTrayekDaoImpl;
import net.pelnonor.komutta2.angkot.dao.RouteDao;
import net.pelnonor.komutta2.angkot.dao.RouteDaoImpl;
import net.pelnonor.komutta2.busway.dao.BusNodeDao;
import net.pelnonor.komutta2.busway.dao.BusNodeDaoImpl;
import net.pelnonor.komutta2.busway.dao.BusRouteDao;
import net.pelnonor.komutta2.busway.dao.CorridorDaoImpl;
import net.pelnonor.komutta2.busway.dao.DistanceDao;
import net.pelnonor.komutta2.busway.dao.DistanceDaoImpl;
import net.pelnonor.komutta2.busway.dao.NodeDao;
import net.pelnonor.komutta2.dupo.dao.DupoDao;
import net.pelnonor.komutta2.dupo.dao.DupoDaoImpl;
import net.pelnonor.komutta2.main.db.dao.CityContentDao;
import net.pelnonor.komutta2.main.db.dao.CityContentDaoImpl;
import net.pelnonor.komutta2.main.db.dao.FavoriteDao;
import net.pelnonor.komutta2.main.db.dao.FavoriteDaoImpl;
import net.pelnonor.komutta2.taxi.dao.TaxiDao;
import net.pelnonor.komutta2.taxi.dao.TaxiDaoImpl;
import net.pelnonor.komutta2.taxi.dao.TaxiPhoneDao;
import net.pelnonor.komutta2.taxi.dao.TaxiPhoneDaoImpl;
import net.pelnonor.komutta2.train.dao.FareDao;
import net.pelnonor.komutta2.train.dao.FareDaoImpl;
import net.pelnonor.komutta2.train.dao.LineDao;
import net.pelnonor.komutta2.train.dao.LineDaoImpl;
import net.pelnonor.komutta2.train.dao.LineStationDao;
import net.pelnonor.komutta2.train.dao.LineStationDaoImpl;
import net.pelnonor.komutta2.train.dao.ScheduleDao;
import net.pelnonor.komutta2.train.dao.TrainScheduleDaoImpl;
import net.pelnonor.komutta2.train.dao.TrainScheduleQueries;
import net.pelnonor.komutta2.train.dao.TrainStationDaoImpl;

/**
 * The seventeen DAO fields below start null and are filled at most once each, by their getters.
 * After that, every call returns the same object for the life of this database instance.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Backs getLookupDao and holds a CityContentDaoImpl. It is volatile so that a thread reading it
   * outside the lock sees a fully built object, which the double-checked getters rely on.
   */
  private volatile CityContentDao mainDao;

  private volatile DupoDao dupoDao;

  private volatile FavoriteDao favoriteDao;

  private volatile AngkotNodeDao angkotNodeDao;

  /**
   * Typed as AngkotQueryDao but filled with an AngkotTrayekDaoImpl by getAngkotTrayekDao.
   */
  private volatile AngkotQueryDao angkotTrayekDao;

  /**
   * Holds the angkot RouteDaoImpl. The busway package has its own RouteDaoImpl, which lives in
   * busRouteDao.
   */
  private volatile RouteDao angkotRouteDao;

  /**
   * Typed as NodeDao but holds the CorridorDaoImpl built by getBusCorridorDao.
   */
  private volatile NodeDao busCorridorDao;

  private volatile BusNodeDao busNodeDao;

  private volatile DistanceDao busNodeDistanceDao;

  /**
   * Holds net.pelnonor.komutta2.busway.dao.RouteDaoImpl. That class is named in full because the
   * imported RouteDaoImpl is the angkot one.
   */
  private volatile BusRouteDao busRouteDao;

  private volatile TaxiDao taxiDao;

  private volatile TaxiPhoneDao taxiPhoneDao;

  /**
   * Typed as TrainScheduleQueries but holds the TrainStationDaoImpl built by getTrainStationDao.
   * trainScheduleDao is a separate ScheduleDao.
   */
  private volatile TrainScheduleQueries trainStationDao;

  private volatile LineDao trainLineDao;

  private volatile LineStationDao trainLineStationDao;

  private volatile ScheduleDao trainScheduleDao;

  private volatile FareDao trainFareDao;

  /**
   * Double-checked lazy creation, which every getter in this class repeats. The first unlocked
   * read serves the common case once the DAO exists. Callers that see null take the lock on this
   * instance and test again, so two threads racing on first use still end up sharing one
   * TrainScheduleDaoImpl.
   */
  @Override
  public ScheduleDao getTrainScheduleDao() {
    if (trainScheduleDao != null) {
      return trainScheduleDao;
    } else {
      // All seventeen getters lock on the same object, so a first call to one getter briefly
      // blocks first calls to the others.
      synchronized(this) {
        // This second check stops a thread that waited on the lock from replacing the object
        // another thread has just stored.
        if(trainScheduleDao == null) {
          trainScheduleDao = new TrainScheduleDaoImpl(this);
        }
        // This returns inside the lock, so the caller gets the value it or the winning thread
        // wrote, never a null.
        return trainScheduleDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getTrainScheduleDao, caching one FareDaoImpl in trainFareDao.
   */
  @Override
  public FareDao getTrainFareDao() {
    if (trainFareDao != null) {
      return trainFareDao;
    } else {
      synchronized(this) {
        if(trainFareDao == null) {
          trainFareDao = new FareDaoImpl(this);
        }
        return trainFareDao;
      }
    }
  }

  /**
   * Room calls this once while setting the database up. It returns the helper that opens the file
   * named in configuration, with the delegate below as its lifecycle callback.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate methods run inside RoomOpenHelper's create, upgrade and open handling. The
    // first hash string after the delegate has to equal the one createAllTables writes into
    // room_master_table, because RoomOpenHelper compares the stored value with it when an existing
    // file is opened.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(87) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // The drop order follows the table list used elsewhere in this class. bw_route is dropped
        // after bw_corridor and bw_node, the tables its foreign keys name.
        db.execSQL("DROP TABLE IF EXISTS `angkot_node`");
        db.execSQL("DROP TABLE IF EXISTS `angkot_trayek`");
        db.execSQL("DROP TABLE IF EXISTS `angkot_route`");
        db.execSQL("DROP TABLE IF EXISTS `bw_corridor`");
        db.execSQL("DROP TABLE IF EXISTS `bw_node`");
        db.execSQL("DROP TABLE IF EXISTS `bw_node_distance`");
        db.execSQL("DROP TABLE IF EXISTS `bw_route`");
        db.execSQL("DROP TABLE IF EXISTS `city`");
        db.execSQL("DROP TABLE IF EXISTS `dupo`");
        db.execSQL("DROP TABLE IF EXISTS `favorite`");
        db.execSQL("DROP TABLE IF EXISTS `taxi`");
        db.execSQL("DROP TABLE IF EXISTS `taxi_phone`");
        db.execSQL("DROP TABLE IF EXISTS `train_station`");
        db.execSQL("DROP TABLE IF EXISTS `train_line`");
        db.execSQL("DROP TABLE IF EXISTS `train_line_station`");
        db.execSQL("DROP TABLE IF EXISTS `train_schedule`");
        db.execSQL("DROP TABLE IF EXISTS `train_fare`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // An INTEGER PRIMARY KEY AUTOINCREMENT column aliases SQLite's rowid, so inserting a row
        // with id 0 or null gets the next unused id, and ids of deleted rows are not handed out
        // again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `angkot_node` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `angkot_trayek` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `vehicle_name` TEXT, `vehicle_no` TEXT, `fee` TEXT, `color` TEXT, `op_days` TEXT, `op_hours` TEXT, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `angkot_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trayek_id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bw_corridor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `color` TEXT, `label` TEXT, `info` TEXT, `op_days` TEXT, `op_hours` TEXT, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bw_node` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL)");
        // distance is a REAL NOT NULL, while origin and dest are free TEXT with no link to bw_node
        // ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bw_node_distance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `origin` TEXT, `dest` TEXT, `distance` REAL NOT NULL)");
        // bw_route is the only table with foreign keys. They are enforced only on connections
        // where onOpen has turned foreign_keys on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bw_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `corridor_id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL, FOREIGN KEY(`corridor_id`) REFERENCES `bw_corridor`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`node_id`) REFERENCES `bw_node`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // These two indexes let lookups of route rows by corridor_id or node_id avoid a full scan,
        // including the scans SQLite makes to check foreign keys when a corridor or node row
        // changes. validateMigration expects them by these exact names.
        db.execSQL("CREATE  INDEX `index_bw_route_corridor_id` ON `bw_route` (`corridor_id`)");
        db.execSQL("CREATE  INDEX `index_bw_route_node_id` ON `bw_route` (`node_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `content` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dupo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `sku_id` TEXT, `order_id` TEXT, `purchase_time` INTEGER NOT NULL)");
        // Every column of favorite is NOT NULL, so inserting a row whose name or param is null
        // fails with a constraint error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `param` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `taxi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `taxi_phone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taxi_id` INTEGER NOT NULL, `phone` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `train_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL)");
        // With this UNIQUE index, a second station with an existing name fails to insert. Under
        // SQLite's rules, several rows whose name is NULL are still allowed.
        db.execSQL("CREATE UNIQUE INDEX `index_train_station_name` ON `train_station` (`name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `train_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `color` TEXT)");
        // The same unique-name rule applies to train_line as to train_station.
        db.execSQL("CREATE UNIQUE INDEX `index_train_line_name` ON `train_line` (`name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `train_line_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line_id` INTEGER NOT NULL, `station_id` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // In train_schedule, only status may be null. time is stored as an INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `train_schedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `train_no` TEXT NOT NULL, `train_type` TEXT NOT NULL, `time` INTEGER NOT NULL, `line_id` INTEGER NOT NULL, `station_id` INTEGER NOT NULL, `dest_station_id` INTEGER NOT NULL, `status` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `train_fare` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `f_station` TEXT NOT NULL, `t_station` TEXT NOT NULL, `fare` INTEGER NOT NULL)");
        // room_master_table holds Room's record of which schema this file was built with.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so a rebuild after
        // dropAllTables overwrites the hash rather than adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"833bca5e9b3915e9d0a6d678aa0e1759\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        // SQLite leaves foreign key checks off by default, and the setting holds only for one
        // connection. That is why it is set here on each open and not once in createAllTables.
        db.execSQL("PRAGMA foreign_keys = ON");
        // The tracker needs the open database to set up the tables and triggers it uses to notice
        // writes to the seventeen tables.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        // mCallbacks is null when the builder registered no callbacks. The indexed loop walks the
        // list in registration order.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Each Column takes a name, a type, a not-null flag and a primary key position. id gets
        // position 1 as the first key column, and every other column gets 0. For example, d_type
        // is INTEGER and not null because createAllTables declares it INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAngkotNode = new HashMap<String, TableInfo.Column>(5);
        _columnsAngkotNode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAngkotNode.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAngkotNode.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsAngkotNode.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsAngkotNode.put("d_type", new TableInfo.Column("d_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAngkotNode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAngkotNode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAngkotNode = new TableInfo("angkot_node", _columnsAngkotNode, _foreignKeysAngkotNode, _indicesAngkotNode);
        final TableInfo _existingAngkotNode = TableInfo.read(db, "angkot_node");
        // A missing column, an extra one, a changed type or nullability, or a different index or
        // foreign key set makes the descriptions unequal. The exception message then prints both,
        // which shows exactly what a migration left wrong.
        if (! _infoAngkotNode.equals(_existingAngkotNode)) {
          throw new IllegalStateException("Migration didn't properly handle angkot_node(net.pelnonor.komutta2.angkot.db.entity.AngkotNode).\n"
                  + " Expected:\n" + _infoAngkotNode + "\n"
                  + " Found:\n" + _existingAngkotNode);
        }
        // The HashMap size hint matches the column count: nine columns for angkot_trayek.
        final HashMap<String, TableInfo.Column> _columnsAngkotTrayek = new HashMap<String, TableInfo.Column>(9);
        _columnsAngkotTrayek.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAngkotTrayek.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAngkotTrayek.put("vehicle_name", new TableInfo.Column("vehicle_name", "TEXT", false, 0));
        _columnsAngkotTrayek.put("vehicle_no", new TableInfo.Column("vehicle_no", "TEXT", false, 0));
        _columnsAngkotTrayek.put("fee", new TableInfo.Column("fee", "TEXT", false, 0));
        _columnsAngkotTrayek.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsAngkotTrayek.put("op_days", new TableInfo.Column("op_days", "TEXT", false, 0));
        _columnsAngkotTrayek.put("op_hours", new TableInfo.Column("op_hours", "TEXT", false, 0));
        _columnsAngkotTrayek.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAngkotTrayek = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAngkotTrayek = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAngkotTrayek = new TableInfo("angkot_trayek", _columnsAngkotTrayek, _foreignKeysAngkotTrayek, _indicesAngkotTrayek);
        final TableInfo _existingAngkotTrayek = TableInfo.read(db, "angkot_trayek");
        if (! _infoAngkotTrayek.equals(_existingAngkotTrayek)) {
          throw new IllegalStateException("Migration didn't properly handle angkot_trayek(net.pelnonor.komutta2.angkot.db.entity.AngkotTrayek).\n"
                  + " Expected:\n" + _infoAngkotTrayek + "\n"
                  + " Found:\n" + _existingAngkotTrayek);
        }
        final HashMap<String, TableInfo.Column> _columnsAngkotRoute = new HashMap<String, TableInfo.Column>(6);
        _columnsAngkotRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // trayek_id and node_id are plain not-null integers here. No foreign key or index is
        // expected on angkot_route, unlike bw_route.
        _columnsAngkotRoute.put("trayek_id", new TableInfo.Column("trayek_id", "INTEGER", true, 0));
        _columnsAngkotRoute.put("node_id", new TableInfo.Column("node_id", "INTEGER", true, 0));
        _columnsAngkotRoute.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0));
        _columnsAngkotRoute.put("map_order", new TableInfo.Column("map_order", "INTEGER", true, 0));
        _columnsAngkotRoute.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAngkotRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAngkotRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAngkotRoute = new TableInfo("angkot_route", _columnsAngkotRoute, _foreignKeysAngkotRoute, _indicesAngkotRoute);
        final TableInfo _existingAngkotRoute = TableInfo.read(db, "angkot_route");
        if (! _infoAngkotRoute.equals(_existingAngkotRoute)) {
          throw new IllegalStateException("Migration didn't properly handle angkot_route(net.pelnonor.komutta2.angkot.db.entity.AngkotRoute).\n"
                  + " Expected:\n" + _infoAngkotRoute + "\n"
                  + " Found:\n" + _existingAngkotRoute);
        }
        final HashMap<String, TableInfo.Column> _columnsBusCorridor = new HashMap<String, TableInfo.Column>(8);
        _columnsBusCorridor.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBusCorridor.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBusCorridor.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsBusCorridor.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsBusCorridor.put("info", new TableInfo.Column("info", "TEXT", false, 0));
        _columnsBusCorridor.put("op_days", new TableInfo.Column("op_days", "TEXT", false, 0));
        _columnsBusCorridor.put("op_hours", new TableInfo.Column("op_hours", "TEXT", false, 0));
        _columnsBusCorridor.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusCorridor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusCorridor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusCorridor = new TableInfo("bw_corridor", _columnsBusCorridor, _foreignKeysBusCorridor, _indicesBusCorridor);
        final TableInfo _existingBusCorridor = TableInfo.read(db, "bw_corridor");
        if (! _infoBusCorridor.equals(_existingBusCorridor)) {
          throw new IllegalStateException("Migration didn't properly handle bw_corridor(net.pelnonor.komutta2.busway.db.entity.Corridor2).\n"
                  + " Expected:\n" + _infoBusCorridor + "\n"
                  + " Found:\n" + _existingBusCorridor);
        }
        final HashMap<String, TableInfo.Column> _columnsBusNode = new HashMap<String, TableInfo.Column>(5);
        _columnsBusNode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBusNode.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBusNode.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsBusNode.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsBusNode.put("d_type", new TableInfo.Column("d_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusNode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusNode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusNode = new TableInfo("bw_node", _columnsBusNode, _foreignKeysBusNode, _indicesBusNode);
        final TableInfo _existingBusNode = TableInfo.read(db, "bw_node");
        if (! _infoBusNode.equals(_existingBusNode)) {
          throw new IllegalStateException("Migration didn't properly handle bw_node(net.pelnonor.komutta2.busway.db.entity.BWNode).\n"
                  + " Expected:\n" + _infoBusNode + "\n"
                  + " Found:\n" + _existingBusNode);
        }
        final HashMap<String, TableInfo.Column> _columnsBusNodeDistance = new HashMap<String, TableInfo.Column>(4);
        _columnsBusNodeDistance.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBusNodeDistance.put("origin", new TableInfo.Column("origin", "TEXT", false, 0));
        _columnsBusNodeDistance.put("dest", new TableInfo.Column("dest", "TEXT", false, 0));
        // distance is the only REAL column in the schema, and it is marked not null to match its
        // REAL NOT NULL declaration.
        _columnsBusNodeDistance.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusNodeDistance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusNodeDistance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusNodeDistance = new TableInfo("bw_node_distance", _columnsBusNodeDistance, _foreignKeysBusNodeDistance, _indicesBusNodeDistance);
        final TableInfo _existingBusNodeDistance = TableInfo.read(db, "bw_node_distance");
        if (! _infoBusNodeDistance.equals(_existingBusNodeDistance)) {
          throw new IllegalStateException("Migration didn't properly handle bw_node_distance(net.pelnonor.komutta2.busway.db.entity.BwNodeDistance).\n"
                  + " Expected:\n" + _infoBusNodeDistance + "\n"
                  + " Found:\n" + _existingBusNodeDistance);
        }
        final HashMap<String, TableInfo.Column> _columnsBusRoute = new HashMap<String, TableInfo.Column>(6);
        _columnsBusRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBusRoute.put("corridor_id", new TableInfo.Column("corridor_id", "INTEGER", true, 0));
        _columnsBusRoute.put("node_id", new TableInfo.Column("node_id", "INTEGER", true, 0));
        _columnsBusRoute.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0));
        _columnsBusRoute.put("map_order", new TableInfo.Column("map_order", "INTEGER", true, 0));
        _columnsBusRoute.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        // Two foreign keys are expected for bw_route, and both must exist in the file for the
        // descriptions to be equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusRoute = new HashSet<TableInfo.ForeignKey>(2);
        // The arguments are the referenced table, the two action strings, then the local and
        // referenced column lists. NO ACTION here has to match the ON UPDATE and ON DELETE clauses
        // written in createAllTables.
        _foreignKeysBusRoute.add(new TableInfo.ForeignKey("bw_corridor", "NO ACTION", "NO ACTION", Arrays.asList("corridor_id"), Arrays.asList("id")));
        _foreignKeysBusRoute.add(new TableInfo.ForeignKey("bw_node", "NO ACTION", "NO ACTION", Arrays.asList("node_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBusRoute = new HashSet<TableInfo.Index>(2);
        // The false flag marks this index as non-unique, matching the plain CREATE INDEX in
        // createAllTables. A migration that made it UNIQUE would fail this check.
        _indicesBusRoute.add(new TableInfo.Index("index_bw_route_corridor_id", false, Arrays.asList("corridor_id")));
        _indicesBusRoute.add(new TableInfo.Index("index_bw_route_node_id", false, Arrays.asList("node_id")));
        final TableInfo _infoBusRoute = new TableInfo("bw_route", _columnsBusRoute, _foreignKeysBusRoute, _indicesBusRoute);
        final TableInfo _existingBusRoute = TableInfo.read(db, "bw_route");
        if (! _infoBusRoute.equals(_existingBusRoute)) {
          throw new IllegalStateException("Migration didn't properly handle bw_route(net.pelnonor.komutta2.busway.db.entity.BWRoute).\n"
                  + " Expected:\n" + _infoBusRoute + "\n"
                  + " Found:\n" + _existingBusRoute);
        }
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(3);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCity.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCity = new TableInfo("city", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(db, "city");
        if (! _infoCity.equals(_existingCity)) {
          throw new IllegalStateException("Migration didn't properly handle city(net.pelnonor.komutta2.main.db.entity.City).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
        final HashMap<String, TableInfo.Column> _columnsDupo = new HashMap<String, TableInfo.Column>(5);
        _columnsDupo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDupo.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsDupo.put("sku_id", new TableInfo.Column("sku_id", "TEXT", false, 0));
        _columnsDupo.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0));
        _columnsDupo.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDupo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDupo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDupo = new TableInfo("dupo", _columnsDupo, _foreignKeysDupo, _indicesDupo);
        final TableInfo _existingDupo = TableInfo.read(db, "dupo");
        if (! _infoDupo.equals(_existingDupo)) {
          throw new IllegalStateException("Migration didn't properly handle dupo(net.pelnonor.komutta2.dupo.db.entity.DupoR).\n"
                  + " Expected:\n" + _infoDupo + "\n"
                  + " Found:\n" + _existingDupo);
        }
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(4);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // name, type and param are all not null here, matching the NOT NULL on every favorite
        // column.
        _columnsFavorite.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsFavorite.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsFavorite.put("param", new TableInfo.Column("param", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(db, "favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          throw new IllegalStateException("Migration didn't properly handle favorite(net.pelnonor.komutta2.main.db.entity.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsTaxi = new HashMap<String, TableInfo.Column>(2);
        _columnsTaxi.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTaxi.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxi = new TableInfo("taxi", _columnsTaxi, _foreignKeysTaxi, _indicesTaxi);
        final TableInfo _existingTaxi = TableInfo.read(db, "taxi");
        if (! _infoTaxi.equals(_existingTaxi)) {
          throw new IllegalStateException("Migration didn't properly handle taxi(net.pelnonor.komutta2.taxi.db.entity.Taxi).\n"
                  + " Expected:\n" + _infoTaxi + "\n"
                  + " Found:\n" + _existingTaxi);
        }
        final HashMap<String, TableInfo.Column> _columnsTaxiPhone = new HashMap<String, TableInfo.Column>(3);
        _columnsTaxiPhone.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // taxi_id is a not-null integer with no foreign key, so nothing in the schema ties
        // taxi_phone rows to existing taxi rows.
        _columnsTaxiPhone.put("taxi_id", new TableInfo.Column("taxi_id", "INTEGER", true, 0));
        _columnsTaxiPhone.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxiPhone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxiPhone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxiPhone = new TableInfo("taxi_phone", _columnsTaxiPhone, _foreignKeysTaxiPhone, _indicesTaxiPhone);
        final TableInfo _existingTaxiPhone = TableInfo.read(db, "taxi_phone");
        if (! _infoTaxiPhone.equals(_existingTaxiPhone)) {
          throw new IllegalStateException("Migration didn't properly handle taxi_phone(net.pelnonor.komutta2.taxi.db.entity.TaxiPhone).\n"
                  + " Expected:\n" + _infoTaxiPhone + "\n"
                  + " Found:\n" + _existingTaxiPhone);
        }
        final HashMap<String, TableInfo.Column> _columnsTrainStation = new HashMap<String, TableInfo.Column>(5);
        _columnsTrainStation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrainStation.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTrainStation.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsTrainStation.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsTrainStation.put("d_type", new TableInfo.Column("d_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainStation = new HashSet<TableInfo.Index>(1);
        // The true flag requires the unique index on name that createAllTables builds for
        // train_station.
        _indicesTrainStation.add(new TableInfo.Index("index_train_station_name", true, Arrays.asList("name")));
        final TableInfo _infoTrainStation = new TableInfo("train_station", _columnsTrainStation, _foreignKeysTrainStation, _indicesTrainStation);
        final TableInfo _existingTrainStation = TableInfo.read(db, "train_station");
        if (! _infoTrainStation.equals(_existingTrainStation)) {
          throw new IllegalStateException("Migration didn't properly handle train_station(net.pelnonor.komutta2.train.db.entity.TrainStation).\n"
                  + " Expected:\n" + _infoTrainStation + "\n"
                  + " Found:\n" + _existingTrainStation);
        }
        final HashMap<String, TableInfo.Column> _columnsTrainLine = new HashMap<String, TableInfo.Column>(3);
        _columnsTrainLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrainLine.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTrainLine.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainLine = new HashSet<TableInfo.Index>(1);
        // train_line also needs its unique index on name, under the exact name
        // index_train_line_name.
        _indicesTrainLine.add(new TableInfo.Index("index_train_line_name", true, Arrays.asList("name")));
        final TableInfo _infoTrainLine = new TableInfo("train_line", _columnsTrainLine, _foreignKeysTrainLine, _indicesTrainLine);
        final TableInfo _existingTrainLine = TableInfo.read(db, "train_line");
        if (! _infoTrainLine.equals(_existingTrainLine)) {
          throw new IllegalStateException("Migration didn't properly handle train_line(net.pelnonor.komutta2.train.db.entity.TrainLine).\n"
                  + " Expected:\n" + _infoTrainLine + "\n"
                  + " Found:\n" + _existingTrainLine);
        }
        final HashMap<String, TableInfo.Column> _columnsTrainLineStation = new HashMap<String, TableInfo.Column>(5);
        _columnsTrainLineStation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrainLineStation.put("line_id", new TableInfo.Column("line_id", "INTEGER", true, 0));
        _columnsTrainLineStation.put("station_id", new TableInfo.Column("station_id", "INTEGER", true, 0));
        _columnsTrainLineStation.put("map_order", new TableInfo.Column("map_order", "INTEGER", true, 0));
        _columnsTrainLineStation.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainLineStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainLineStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainLineStation = new TableInfo("train_line_station", _columnsTrainLineStation, _foreignKeysTrainLineStation, _indicesTrainLineStation);
        final TableInfo _existingTrainLineStation = TableInfo.read(db, "train_line_station");
        if (! _infoTrainLineStation.equals(_existingTrainLineStation)) {
          throw new IllegalStateException("Migration didn't properly handle train_line_station(net.pelnonor.komutta2.train.db.entity.TrainLineStation).\n"
                  + " Expected:\n" + _infoTrainLineStation + "\n"
                  + " Found:\n" + _existingTrainLineStation);
        }
        final HashMap<String, TableInfo.Column> _columnsTrainSchedule = new HashMap<String, TableInfo.Column>(8);
        _columnsTrainSchedule.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // train_no and train_type are TEXT NOT NULL, and only status is nullable, as in the CREATE
        // statement.
        _columnsTrainSchedule.put("train_no", new TableInfo.Column("train_no", "TEXT", true, 0));
        _columnsTrainSchedule.put("train_type", new TableInfo.Column("train_type", "TEXT", true, 0));
        _columnsTrainSchedule.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsTrainSchedule.put("line_id", new TableInfo.Column("line_id", "INTEGER", true, 0));
        _columnsTrainSchedule.put("station_id", new TableInfo.Column("station_id", "INTEGER", true, 0));
        _columnsTrainSchedule.put("dest_station_id", new TableInfo.Column("dest_station_id", "INTEGER", true, 0));
        _columnsTrainSchedule.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainSchedule = new TableInfo("train_schedule", _columnsTrainSchedule, _foreignKeysTrainSchedule, _indicesTrainSchedule);
        final TableInfo _existingTrainSchedule = TableInfo.read(db, "train_schedule");
        if (! _infoTrainSchedule.equals(_existingTrainSchedule)) {
          throw new IllegalStateException("Migration didn't properly handle train_schedule(net.pelnonor.komutta2.train.db.entity.TrainSchedule).\n"
                  + " Expected:\n" + _infoTrainSchedule + "\n"
                  + " Found:\n" + _existingTrainSchedule);
        }
        final HashMap<String, TableInfo.Column> _columnsTrainFare = new HashMap<String, TableInfo.Column>(4);
        _columnsTrainFare.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // f_station and t_station are TEXT, not integer station ids, and both are required.
        _columnsTrainFare.put("f_station", new TableInfo.Column("f_station", "TEXT", true, 0));
        _columnsTrainFare.put("t_station", new TableInfo.Column("t_station", "TEXT", true, 0));
        _columnsTrainFare.put("fare", new TableInfo.Column("fare", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainFare = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainFare = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainFare = new TableInfo("train_fare", _columnsTrainFare, _foreignKeysTrainFare, _indicesTrainFare);
        final TableInfo _existingTrainFare = TableInfo.read(db, "train_fare");
        if (! _infoTrainFare.equals(_existingTrainFare)) {
          throw new IllegalStateException("Migration didn't properly handle train_fare(net.pelnonor.komutta2.train.db.entity.TrainFare).\n"
                  + " Expected:\n" + _infoTrainFare + "\n"
                  + " Found:\n" + _existingTrainFare);
        }
      }
    }, "833bca5e9b3915e9d0a6d678aa0e1759", "6c8672e1cde02b6986c8e076dbf71bd7");
    // The framework configuration carries the context, the file name from Room's configuration and
    // openHelper as the callback, so SQLite's create, upgrade and open events reach the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(openHelper)
            .build();
    // The factory comes from the Room builder's configuration, so the kind of SQLite helper used
    // depends on how the database was built. This method only wires the callback into it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties all seventeen tables in one transaction, then shrinks the file. Tables stay in place
   * and room_master_table is not touched.
   */
  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through super's beginTransaction, not the raw database's, lets Room's invalidation
      // tracker see this transaction end and notify observers of the cleared tables.
      super.beginTransaction();
      // bw_route names bw_corridor and bw_node: the check waits for the end of the transaction.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Because of the deferred check above, the delete order does not matter. bw_route rows can
      // outlive their bw_corridor and bw_node rows until commit, when all are gone.
      for (String _table : new String[] {"angkot_node","angkot_trayek","angkot_route","bw_corridor","bw_node","bw_node_distance","bw_route","city","dupo","favorite","taxi","taxi_phone","train_station","train_line","train_line_station","train_schedule","train_fare"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Without this mark, endTransaction rolls back and every table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      // The cleanup runs in finally, so it also runs after a failed delete that rolled back.
      super.endTransaction();
      // This moves any write-ahead log pages back into the main file before VACUUM. The returned
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had opened an outer transaction,
      // the database is still in one here, and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "angkot_node","angkot_trayek","angkot_route","bw_corridor","bw_node","bw_node_distance","bw_route","city","dupo","favorite","taxi","taxi_phone","train_station","train_line","train_line_station","train_schedule","train_fare");
  }

  /**
   * Returns the CityContentDaoImpl cached in mainDao, created on first call by the same
   * double-checked locking as the other getters.
   */
  @Override
  public CityContentDao getLookupDao() {
    if (mainDao != null) {
      return mainDao;
    } else {
      synchronized(this) {
        if(mainDao == null) {
          mainDao = new CityContentDaoImpl(this);
        }
        return mainDao;
      }
    }
  }

  @Override
  public DupoDao getDupoDao() {
    if (dupoDao != null) {
      return dupoDao;
    } else {
      synchronized(this) {
        if(dupoDao == null) {
          dupoDao = new DupoDaoImpl(this);
        }
        return dupoDao;
      }
    }
  }

  @Override
  public FavoriteDao getFavoriteDao() {
    if (favoriteDao != null) {
      return favoriteDao;
    } else {
      synchronized(this) {
        if(favoriteDao == null) {
          favoriteDao = new FavoriteDaoImpl(this);
        }
        return favoriteDao;
      }
    }
  }

  /**
   * Returns the AngkotNodeDaoImpl kept in angkotNodeDao.
   */
  @Override
  public AngkotNodeDao getAngkotNodeDao() {
    // The unlocked fast path; only the first callers reach the synchronized block below.
    if (angkotNodeDao != null) {
      return angkotNodeDao;
    } else {
      synchronized(this) {
        if(angkotNodeDao == null) {
          angkotNodeDao = new AngkotNodeDaoImpl(this);
        }
        return angkotNodeDao;
      }
    }
  }

  /**
   * Returns the AngkotTrayekDaoImpl, typed as AngkotQueryDao, kept in angkotTrayekDao.
   */
  @Override
  public AngkotQueryDao getAngkotTrayekDao() {
    // The same lazy-creation steps as getAngkotNodeDao, but the object stored is an
    // AngkotTrayekDaoImpl.
    if (angkotTrayekDao != null) {
      return angkotTrayekDao;
    } else {
      synchronized(this) {
        if(angkotTrayekDao == null) {
          angkotTrayekDao = new AngkotTrayekDaoImpl(this);
        }
        return angkotTrayekDao;
      }
    }
  }

  /**
   * Returns the RouteDaoImpl, typed as RouteDao, kept in angkotRouteDao.
   */
  @Override
  public RouteDao getAngkotRouteDao() {
    if (angkotRouteDao != null) {
      return angkotRouteDao;
    } else {
      synchronized(this) {
        if(angkotRouteDao == null) {
          // RouteDaoImpl here is the imported angkot class. The busway one is built in
          // getBusRouteDao.
          angkotRouteDao = new RouteDaoImpl(this);
        }
        return angkotRouteDao;
      }
    }
  }

  @Override
  public NodeDao getBusCorridorDao() {
    if (busCorridorDao != null) {
      return busCorridorDao;
    } else {
      synchronized(this) {
        if(busCorridorDao == null) {
          busCorridorDao = new CorridorDaoImpl(this);
        }
        return busCorridorDao;
      }
    }
  }

  @Override
  public BusNodeDao getBusNodeDao() {
    if (busNodeDao != null) {
      return busNodeDao;
    } else {
      synchronized(this) {
        if(busNodeDao == null) {
          busNodeDao = new BusNodeDaoImpl(this);
        }
        return busNodeDao;
      }
    }
  }

  @Override
  public DistanceDao getBusNodeDistanceDao() {
    if (busNodeDistanceDao != null) {
      return busNodeDistanceDao;
    } else {
      synchronized(this) {
        if(busNodeDistanceDao == null) {
          busNodeDistanceDao = new DistanceDaoImpl(this);
        }
        return busNodeDistanceDao;
      }
    }
  }

  /**
   * Returns the busway RouteDaoImpl, typed as BusRouteDao, kept in busRouteDao.
   */
  @Override
  public BusRouteDao getBusRouteDao() {
    if (busRouteDao != null) {
      return busRouteDao;
    } else {
      synchronized(this) {
        if(busRouteDao == null) {
          // The fully qualified name is needed, because the imported RouteDaoImpl would build the
          // angkot DAO instead.
          busRouteDao = new net.pelnonor.komutta2.busway.dao.RouteDaoImpl(this);
        }
        return busRouteDao;
      }
    }
  }

  @Override
  public TaxiDao getTaxiDao() {
    if (taxiDao != null) {
      return taxiDao;
    } else {
      synchronized(this) {
        if(taxiDao == null) {
          taxiDao = new TaxiDaoImpl(this);
        }
        return taxiDao;
      }
    }
  }

  @Override
  public TaxiPhoneDao getTaxiPhoneDao() {
    if (taxiPhoneDao != null) {
      return taxiPhoneDao;
    } else {
      synchronized(this) {
        if(taxiPhoneDao == null) {
          taxiPhoneDao = new TaxiPhoneDaoImpl(this);
        }
        return taxiPhoneDao;
      }
    }
  }

  @Override
  public TrainScheduleQueries getTrainStationDao() {
    if (trainStationDao != null) {
      return trainStationDao;
    } else {
      synchronized(this) {
        if(trainStationDao == null) {
          trainStationDao = new TrainStationDaoImpl(this);
        }
        return trainStationDao;
      }
    }
  }

  @Override
  public LineDao getTrainLineDao() {
    if (trainLineDao != null) {
      return trainLineDao;
    } else {
      synchronized(this) {
        if(trainLineDao == null) {
          trainLineDao = new LineDaoImpl(this);
        }
        return trainLineDao;
      }
    }
  }

  @Override
  public LineStationDao getTrainLineStationDao() {
    if (trainLineStationDao != null) {
      return trainLineStationDao;
    } else {
      synchronized(this) {
        if(trainLineStationDao == null) {
          trainLineStationDao = new LineStationDaoImpl(this);
        }
        return trainLineStationDao;
      }
    }
  }
}
