/*
 * Holds one process-wide Room database and the migrations that bring an older database file up to
 * the current schema. getDatabase opens the file named by CityUtil for the current city the first
 * time it is called. switchDatabase closes the current instance and opens another file by name.
 * The 82/84 to 86 migration rebuilds the transit and city tables so that each primary key column
 * is named id, and adds the dupo table. The 86 to 87 migration adds the favorite table.
 */
package net.pelnonor.komutta2.main.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.util.Log;

import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.dupo.dao.DupoDao;
import net.pelnonor.komutta2.angkot.dao.AngkotNodeDao;
import net.pelnonor.komutta2.angkot.dao.AngkotQueryDao;
import net.pelnonor.komutta2.angkot.dao.RouteDao;
import net.pelnonor.komutta2.busway.dao.BusNodeDao;
import net.pelnonor.komutta2.busway.dao.BusRouteDao;
import net.pelnonor.komutta2.busway.dao.DistanceDao;
import net.pelnonor.komutta2.busway.dao.NodeDao;
import net.pelnonor.komutta2.main.db.dao.CityContentDao;
import net.pelnonor.komutta2.main.db.dao.FavoriteDao;
import net.pelnonor.komutta2.taxi.dao.TaxiDao;
import net.pelnonor.komutta2.taxi.dao.TaxiPhoneDao;
import net.pelnonor.komutta2.train.dao.FareDao;
import net.pelnonor.komutta2.train.dao.LineDao;
import net.pelnonor.komutta2.train.dao.LineStationDao;
import net.pelnonor.komutta2.train.dao.ScheduleDao;
import net.pelnonor.komutta2.train.dao.TrainScheduleQueries;

public abstract class AppDatabase extends RoomDatabase {

	/**
	 * The single shared instance. It is null until openDatabase builds it and again after
	 * destroyInstance.
	 */
	private static AppDatabase instance;

	/**
	 * Logs only and changes nothing. Room can then accept a version 1 file as version 83 without
	 * needing another path.
	 */
	static final Migration MIGRATION_1_83 = new Migration(1, 83) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			Log.d("AppDatabase", "migrate: 1, 83 is called");
		}
	};

	/**
	 * A downgrade path from 83 back to 1 that leaves the schema untouched.
	 */
	static final Migration MIGRATION_83_1 = new Migration(83, 1) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			// no schema changes
		}
	};

	static final Migration MIGRATION_82_83 = new Migration(82, 83) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			// no schema changes
		}
	};

	static final Migration MIGRATION_83_84 = new Migration(83, 84) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			Log.d("AppDatabase", "migrate: 83, 84 is called");
		}
	};

	/**
	 * Rebuilds each table the same way: create new_<table>, copy the rows, drop the old table,
	 * then rename the copy. This moves the old _id values into an id column and applies the new
	 * column types and not-null constraints.
	 */
	static final Migration MIGRATION_82_86 = new Migration( 82, 86) {
		private void migrateCorridor(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_bw_corridor (id integer primary key autoincrement not null, name text , color text,label text, info text, type integer not null, op_days text, op_hours text)");
			// INSERT ... SELECT matches columns by position, so the SELECT list must follow the
			// column order declared in the CREATE statement above it.
			db.execSQL("INSERT INTO new_bw_corridor SELECT _id, name, color, label, info, type, op_days, op_hours FROM bw_corridor");
			db.execSQL("DROP TABLE bw_corridor");
			db.execSQL("ALTER TABLE new_bw_corridor RENAME TO bw_corridor");
		}

		private void migrateNode(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_bw_node (id integer primary key autoincrement not null, name text, longitude text, latitude text, d_type integer not null)");
			db.execSQL("INSERT INTO new_bw_node SELECT _id, name, longitude, latitude, d_type FROM bw_node");
			db.execSQL("DROP TABLE bw_node");
			db.execSQL("ALTER TABLE new_bw_node RENAME TO bw_node");
		}

		private void migrateNodeDistance(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_bw_node_distance (id integer primary key autoincrement not null, dest text, distance real not null, origin text)");
			db.execSQL("INSERT INTO new_bw_node_distance SELECT _id, dest, distance, origin FROM bw_node_distance");
			db.execSQL("DROP TABLE bw_node_distance");
			db.execSQL("ALTER TABLE new_bw_node_distance RENAME TO bw_node_distance");
		}

		private void migrateRoute(SupportSQLiteDatabase db) {
			// The foreign keys point at bw_corridor(id) and bw_node(id). Those tables only have an
			// id column after migrateCorridor and migrateNode have run, so this must come after
			// them.
			db.execSQL("CREATE TABLE new_bw_route (id integer primary key autoincrement not null, corridor_id integer not null, type integer not null, map_order integer not null, node_id integer not null, direction integer not null, FOREIGN KEY(corridor_id) REFERENCES bw_corridor(id) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(node_id) REFERENCES bw_node(id) ON UPDATE NO ACTION ON DELETE NO ACTION )");
			db.execSQL("INSERT INTO new_bw_route SELECT _id, corridor_id, type, map_order, node_id, direction FROM bw_route");
			db.execSQL("DROP TABLE bw_route");
			db.execSQL("ALTER TABLE new_bw_route RENAME TO bw_route");
			// Dropping the old bw_route also drops its indexes, so both indexes are created again
			// on the renamed table.
			db.execSQL("CREATE INDEX index_bw_route_node_id ON bw_route(node_id)");
			db.execSQL("CREATE INDEX index_bw_route_corridor_id ON bw_route(corridor_id)");
		}

		private void migrateAngkotNode(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_angkot_node (id integer primary key autoincrement not null, name text, latitude text, longitude text, d_type integer not null)");
			db.execSQL("INSERT INTO new_angkot_node SELECT _id, name, latitude, longitude, d_type FROM angkot_node");
			db.execSQL("DROP TABLE angkot_node");
			db.execSQL("ALTER TABLE new_angkot_node RENAME TO angkot_node");
		}

		private void migrateAngkotTrayek(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_angkot_trayek (id integer primary key autoincrement not null, name text,  color text, vehicle_name text, vehicle_no text, fee text, op_days text, op_hours text, type integer not null)");
			// op_days and op_hours are not copied from the old table. Every copied row gets 'All'
			// and an empty string instead.
			db.execSQL("INSERT INTO new_angkot_trayek SELECT _id, name, color, vehicle_name, vehicle_no, fee, 'All', '', type FROM angkot_trayek");
			db.execSQL("DROP TABLE angkot_trayek");
			db.execSQL("ALTER TABLE new_angkot_trayek RENAME TO angkot_trayek");
		}

		private void migrateAngkotRoute(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_angkot_route (id integer primary key autoincrement not null, trayek_id integer not null, map_order integer not null, node_id integer not null, direction integer not null, type integer not null)");
			db.execSQL("INSERT INTO new_angkot_route SELECT _id, trayek_id, map_order, node_id, direction, type FROM angkot_route");
			db.execSQL("DROP TABLE angkot_route");
			db.execSQL("ALTER TABLE new_angkot_route RENAME TO angkot_route");
		}

		private void migrateCity(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE new_city (id integer primary key autoincrement not null, name text, content text )");
			db.execSQL("INSERT INTO new_city SELECT _id, name, content FROM city");
			db.execSQL("DROP TABLE city");
			db.execSQL("ALTER TABLE new_city RENAME TO city");
		}

		private void createDupo(SupportSQLiteDatabase db) {
			// A brand-new table, so there are no rows to copy.
			db.execSQL("CREATE TABLE dupo (id integer primary key autoincrement not null, sku_id text, purchase_time integer not null, order_id text, key text)");
		}

		@Override
		public void migrate(SupportSQLiteDatabase db) {
			Log.d("AppDatabase", "== migrate: 82 to 86 is called");
			// The order matters: corridor and node are rebuilt before route, whose foreign keys
			// name their id columns.
			migrateCorridor(db);
			migrateNode(db);
			migrateNodeDistance(db);
			migrateRoute(db);
			migrateAngkotNode(db);
			migrateAngkotTrayek(db);
			migrateAngkotRoute(db);
			migrateCity(db);
			createDupo(db);
		}
	};

	static final Migration MIGRATION_84_86 = new Migration(84, 86) {
		@Override
		public void migrate(SupportSQLiteDatabase db) {
			// 84 has the same schema as 82, so the same rebuild applies.
			MIGRATION_82_86.migrate(db);
		}
	};

	/**
	 * Adds the empty favorite table. Existing tables are left as they are.
	 */
	static final Migration MIGRATION_86_87 = new Migration( 86, 87) {

		private void createFavorite(SupportSQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorite (id integer primary key autoincrement not null, name text not null, type integer not null, param text not null)");
		}

		@Override
		public void migrate(SupportSQLiteDatabase db) {
			Log.d("AppDatabase", "== migrate: 86 to 87 is called");
			createFavorite(db);
		}
	};

	/**
	 * Calls close on the current instance, so a database must already be open. Clearing the field
	 * makes the next openDatabase build a fresh one.
	 */
	public static void destroyInstance() {
		instance.close();
		instance = null;
	}

	/**
	 * CityUtil is consulted only when no instance exists. Later calls return the open database
	 * whatever the current city is.
	 */
	public static AppDatabase getDatabase(Context context) {
		if (instance == null) {
			String corridorName = CityUtil.getCityDbName(context);
			openDatabase(context, corridorName);
		}
		return instance;
	}

	/**
	 * If an instance already exists, the name is ignored and that instance is returned. This is
	 * why switchDatabase destroys the old one first.
	 */
	public static AppDatabase openDatabase(Context context, String name) {
		if (instance == null) {
			Log.d("AppDatabase",
					"getDatabase: Building database for " + name);
			// Passing the application context means the database does not hold on to an activity
			// context that the caller might pass in.
			RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
					AppDatabase.class, name);
			addMigrations(builder);
			instance = builder.build();
		}
		return instance;
	}

	/**
	 * Registers all seven migrations. Room chooses a path through them from the file's stored
	 * version to the current one.
	 */
	private static void addMigrations(RoomDatabase.Builder<AppDatabase> builder) {
		builder.addMigrations(MIGRATION_1_83, MIGRATION_83_1, MIGRATION_82_83,
				MIGRATION_82_86, MIGRATION_83_84, MIGRATION_84_86, MIGRATION_86_87);
	}

	/**
	 * First closes and clears the current database, then opens the named one. Afterwards
	 * getDatabase returns the new instance.
	 */
	public static AppDatabase switchDatabase(Context context, String name) {
		Log.i("AppDatabase", "switching Database to : " + name);
		destroyInstance();
		return openDatabase(context, name);
	}

	/**
	 * Each DAO getter is abstract; Room's generated subclass of this class provides the
	 * implementation.
	 */
	public abstract BusRouteDao getBusRouteDao();

	public abstract DistanceDao getBusNodeDistanceDao();

	public abstract NodeDao getBusCorridorDao();

	public abstract BusNodeDao getBusNodeDao();

	public abstract AngkotNodeDao getAngkotNodeDao();

	public abstract RouteDao getAngkotRouteDao();

	public abstract AngkotQueryDao getAngkotTrayekDao();

	public abstract CityContentDao getLookupDao();

	public abstract TaxiDao getTaxiDao();

	public abstract TaxiPhoneDao getTaxiPhoneDao();

	public abstract TrainScheduleQueries getTrainStationDao();

	public abstract ScheduleDao getTrainScheduleDao();

	public abstract DupoDao getDupoDao();

	public abstract FareDao getTrainFareDao();

	public abstract FavoriteDao getFavoriteDao();

	public abstract LineDao getTrainLineDao();

	public abstract LineStationDao getTrainLineStationDao();

}
