/*
 * Stores and reads rows of the angkot_trayek table as AngkotStop objects through Room's SQLite
 * layer. The constructor builds insert, delete, update and delete-all statements bound to one
 * RoomDatabase, and insert runs the insert statement inside a transaction. Each finder acquires a
 * parameterised RoomSQLiteQuery, binds its arguments once, and wraps it in a ComputableLiveData
 * whose compute runs the query, copies each cursor row into a new AngkotStop and re-runs when Room
 * reports a change to the tables it watches. The pooled query is held for the life of that
 * LiveData and released only when it is finalized.
 */
package net.pelnonor.komutta2.angkot.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import net.pelnonor.komutta2.angkot.data.AngkotStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the angkot_trayek table; finders may join angkot_route and angkot_node but only
 * AngkotStop rows are returned.
 */
public class AngkotTrayekDaoImpl extends AngkotQueryDao {
    /**
     * Database shared by every adapter, statement and finder here; finders use it to run queries
     * and to reach its invalidation tracker.
     */
    private final RoomDatabase database;

    /**
     * Creates each prepared statement against the given database, so the fields below are set
     * before any DAO method can run.
     */
    public AngkotTrayekDaoImpl(RoomDatabase database) {
        this.database = database;
        // an id of 0 is stored as NULL so that SQLite assigns a new one
        insertAdapter = new EntityInsertionAdapter<AngkotStop>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a stop whose id already exists overwrites that row
                // instead of failing, while id 0 becomes NULL through nullif and gets a fresh id.
                return "INSERT OR REPLACE INTO `angkot_trayek`(`id`,`name`,`vehicle_name`,`vehicle_no`,`fee`,`color`,`op_days`,`op_hours`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AngkotStop value) {
                // Bind indexes follow the column list in createQuery: 1 id, 2 name, 3
                // vehicle_name, 4 vehicle_no, 5 fee, 6 color, 7 op_days, 8 op_hours, 9 type.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getVehicleName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVehicleName());
                }
                if (value.getVehicleNo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVehicleNo());
                }
                if (value.getFee() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFee());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getColor());
                }
                if (value.getOpDays() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOpDays());
                }
                if (value.getOpHours() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getOpHours());
                }
                // Type is bound without a null check, so it is written as a number on every
                // insert.
                stmt.bindLong(9, value.getType());
            }
        };
        // Removes the one row whose id equals the stop's id; a stop whose id matches no row
        // deletes nothing.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<AngkotStop>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `angkot_trayek` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AngkotStop value) {
                // Only the id is bound, so the other fields of the stop have no effect on which
                // row is deleted.
                stmt.bindLong(1, value.getId());
            }
        };
        // Overwrites every column of the row that has the stop's id.
        updateAdapter = new EntityDeletionOrUpdateAdapter<AngkotStop>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure undo only this statement and report the
                // error, rather than replace or skip a row.
                return "UPDATE OR ABORT `angkot_trayek` SET `id` = ?,`name` = ?,`vehicle_name` = ?,`vehicle_no` = ?,`fee` = ?,`color` = ?,`op_days` = ?,`op_hours` = ?,`type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AngkotStop value) {
                // Parameter 1 rewrites the id and parameter 10 picks the row, and both come from
                // getId. The id therefore never changes, and a stop whose id has no row
                // updates nothing.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getVehicleName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVehicleName());
                }
                if (value.getVehicleNo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVehicleNo());
                }
                if (value.getFee() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFee());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getColor());
                }
                if (value.getOpDays() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOpDays());
                }
                if (value.getOpHours() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getOpHours());
                }
                // Type again goes in as a number without a null check, as in the insert binding.
                stmt.bindLong(9, value.getType());
                stmt.bindLong(10, value.getId());
            }
        };
        // Shared statement that empties the whole angkot_trayek table in one DELETE with no
        // parameters.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM angkot_trayek";
            }
        };
    }

    /**
     * Inserts or replaces one stop and returns the id SQLite reports for the written row; for a
     * stop with id 0 this is the newly assigned id.
     */
    @Override
    public long insert(final AngkotStop stop) {
        this.database.beginTransaction();
        long result;
        try {
            // Runs inside the transaction begun above; if the insert throws,
            // setTransactionSuccessful is skipped and the exception propagates out of this method.
            result = insertAdapter.insertAndReturnId(stop);
            this.database.setTransactionSuccessful();
        } finally {
            // Called in finally so the transaction is always closed; Room rolls it back when it
            // was not marked successful, and commits it otherwise.
            this.database.endTransaction();
        }
        return result;
    }

    /**
     * Returns every stop whose own type column equals the given type, as LiveData that refreshes
     * when angkot_trayek changes.
     */
    @Override
    public LiveData<List<AngkotStop>> findByType(int type) {
        // The query is acquired once here and reused by every later compute call, since its single
        // argument never changes.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM angkot_trayek WHERE type = ?", 1);
        statement.bindLong(1, type);
        return new ComputableLiveData<List<AngkotStop>>() {
            // Kept in a field because the tracker holds it only weakly; this reference keeps the
            // observer alive as long as the LiveData is reachable.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<AngkotStop> compute() {
                // The observer is created on the first compute only, so repeated recomputes do not
                // register it more than once.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("angkot_trayek") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate makes ComputableLiveData schedule another compute, which
                            // re-runs the same bound query and posts the new list.
                            invalidate();
                        }
                    };
                    // A weak registration lets the observer be collected along with this LiveData
                    // instead of being kept by the database's tracker.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The query runs on the ComputableLiveData background executor, not the caller's
                // thread.
                Cursor cursor = database.query(statement);
                try {
                    // Column indexes are looked up once per run; getColumnIndexOrThrow throws if
                    // the result lacks a column, so the query must keep selecting all nine.
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    // Presized to the row count; an empty result yields an empty list, never null.
                    List<AngkotStop> result = new ArrayList<AngkotStop>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        item = new AngkotStop();
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                        result.add(item);
                    }
                    return result;
                } finally {
                    // The cursor is closed even if a getter throws, while the query itself stays
                    // open for the next compute.
                    cursor.close();
                }
            }

            // The RoomSQLiteQuery goes back to Room's pool only when this object is finalized,
            // because compute may need it again after any invalidation.
            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Matches stops whose vehicle_name or vehicle_no is LIKE the query; the same string is bound
     * to both placeholders.
     */
    @Override
    public LiveData<List<AngkotStop>> findByName(final String query) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM angkot_trayek WHERE vehicle_name LIKE ? OR vehicle_no LIKE ?", 2);
        // The query is bound as given, so it matches by pattern only if the caller includes % or
        // _; without them SQLite's LIKE acts as an equality test that ignores ASCII case, so "abc"
        // matches "ABC".
        if (query == null) {
            // With a null query both LIKE tests evaluate to NULL, so the list comes back empty.
            statement.bindNull(1);
        } else {
            statement.bindString(1, query);
        }
        if (query == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, query);
        }
        // Same compute pattern as findByType, observing only angkot_trayek because no other table
        // is read.
        return new ComputableLiveData<List<AngkotStop>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<AngkotStop> compute() {
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("angkot_trayek") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    List<AngkotStop> myResult = new ArrayList<AngkotStop>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        item = new AngkotStop();
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                        myResult.add(item);
                    }
                    return myResult;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Returns stops that pass through at least one node of the given d_type whose name is LIKE the
     * query, following angkot_trayek to angkot_route by trayek_id and angkot_route to angkot_node
     * by node_id.
     */
    @Override
    public LiveData<List<AngkotStop>> findByNameAndType(final String query, int type) {
        // DISTINCT covers the whole select list and every selected column comes from
        // angkot_trayek, so a stop reached through two matching nodes, say nodes 10 and 11, gives
        // two identical joined rows that collapse into one.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT distinct(at.name), at.* FROM angkot_trayek at INNER JOIN angkot_route ar on at.id = ar.trayek_id INNER JOIN angkot_node an ON ar.node_id = an.id WHERE an.d_type = ? AND an.name LIKE ?", 2);
        statement.bindLong(1, type);
        // A null query makes the LIKE test NULL for every node, so no stop is returned.
        if (query == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, query);
        }
        return new ComputableLiveData<List<AngkotStop>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<AngkotStop> compute() {
                if (this.observer == null) {
                    // All three joined tables are watched, so a change to routes or nodes re-runs
                    // the query even when angkot_trayek itself is untouched.
                    this.observer = new InvalidationTracker.Observer("angkot_trayek", "angkot_route", "angkot_node") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    // distinct(at.name) comes ahead of at.*, both are read as "name"
                    final int distinctNameColumn = cursor.getColumnIndexOrThrow("name");
                    // The id, type and other columns come from at.*, so they describe the stop row
                    // and not the route or node that matched.
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    List<AngkotStop> myResult = new ArrayList<AngkotStop>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        item = new AngkotStop();
                        // Both name lookups pass the same column name and so return the same
                        // index, meaning this call and the later setName read the same column.
                        item.setName(cursor.getString(distinctNameColumn));
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                        // Each surviving distinct row adds one stop.
                        myResult.add(item);
                    }
                    return myResult;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Looks up one stop by exact vehicle_name and vehicle_no; a null for either argument makes its
     * = test NULL, so nothing is found.
     */
    @Override
    public LiveData<AngkotStop> findOneByNameAndRoute(final String trayek, final String route) {
        // The same SQL as findAllByNameAndRoute; this method keeps only the first row of the
        // result.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM angkot_trayek WHERE vehicle_name = ? AND vehicle_no = ?", 2);
        if (trayek == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, trayek);
        }
        if (route == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, route);
        }
        return new ComputableLiveData<AngkotStop>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected AngkotStop compute() {
                if (this.observer == null) {
                    // Only angkot_trayek is observed, since the query reads no other table.
                    this.observer = new InvalidationTracker.Observer("angkot_trayek") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    // When several rows match, only the first one the cursor returns is used and
                    // the rest are ignored.
                    if (cursor.moveToFirst()) {
                        item = new AngkotStop();
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                    } else {
                        // No matching row gives null, which the LiveData posts as its value, so
                        // observers must handle a null stop.
                        item = null;
                    }
                    return item;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Returns stops that have at least one angkot_route row whose type equals the argument, with
     * one result per distinct stop row.
     */
    @Override
    public LiveData<List<AngkotStop>> findAllByType(final int type) {
        // The filter uses the route's type, not the stop's own type column, so the returned stops
        // may carry a different type value than the one passed in.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT distinct(at.name), at.* FROM angkot_trayek AS at INNER JOIN angkot_route AS ar ON ar.trayek_id = at.id WHERE ar.type = ?", 1);
        statement.bindLong(1, type);
        return new ComputableLiveData<List<AngkotStop>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<AngkotStop> compute() {
                if (this.observer == null) {
                    // Both angkot_trayek and angkot_route are observed, because adding or removing
                    // a route can change which stops qualify.
                    this.observer = new InvalidationTracker.Observer("angkot_trayek", "angkot_route") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    // distinct(at.name) comes ahead of at.*, both are read as "name"
                    final int distinctNameColumn = cursor.getColumnIndexOrThrow("name");
                    // These columns come from at.*, so each value is the stop's own, even though
                    // the filter was on the route table.
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    List<AngkotStop> myResult = new ArrayList<AngkotStop>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        item = new AngkotStop();
                        // Reads the same index as the later setName, as both lookups use the name
                        // "name".
                        item.setName(cursor.getString(distinctNameColumn));
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                        myResult.add(item);
                    }
                    // An empty list results when no route has the given type.
                    return myResult;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Returns every stop with exactly this vehicle_name and vehicle_no, where
     * findOneByNameAndRoute keeps only the first.
     */
    @Override
    public LiveData<List<AngkotStop>> findAllByNameAndRoute(final String trayek, final String route) {
        // Exact = matching, unlike the LIKE in findByName, so wildcard characters in the arguments
        // are compared literally.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM angkot_trayek WHERE vehicle_name = ? AND vehicle_no = ?", 2);
        // Null arguments are bound as NULL, which never satisfies =, so they produce an empty
        // list.
        if (trayek == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, trayek);
        }
        if (route == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, route);
        }
        return new ComputableLiveData<List<AngkotStop>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<AngkotStop> compute() {
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("angkot_trayek") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Registered weakly once per LiveData, like the other finders, so the field
                    // above keeps it reachable.
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    final int idColumn = cursor.getColumnIndexOrThrow("id");
                    final int nameColumn = cursor.getColumnIndexOrThrow("name");
                    final int vehicleNameColumn = cursor.getColumnIndexOrThrow("vehicle_name");
                    final int vehicleNoColumn = cursor.getColumnIndexOrThrow("vehicle_no");
                    final int feeColumn = cursor.getColumnIndexOrThrow("fee");
                    final int colorColumn = cursor.getColumnIndexOrThrow("color");
                    final int opDaysColumn = cursor.getColumnIndexOrThrow("op_days");
                    final int opHoursColumn = cursor.getColumnIndexOrThrow("op_hours");
                    final int typeColumn = cursor.getColumnIndexOrThrow("type");
                    AngkotStop item;
                    // Presized to the row count; duplicates are kept because this query has no
                    // DISTINCT.
                    List<AngkotStop> myResult = new ArrayList<AngkotStop>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        item = new AngkotStop();
                        item.setId(cursor.getInt(idColumn));
                        item.setName(cursor.getString(nameColumn));
                        item.setVehicleName(cursor.getString(vehicleNameColumn));
                        item.setVehicleNo(cursor.getString(vehicleNoColumn));
                        item.setFee(cursor.getString(feeColumn));
                        item.setColor(cursor.getString(colorColumn));
                        item.setOpDays(cursor.getString(opDaysColumn));
                        item.setOpHours(cursor.getString(opHoursColumn));
                        item.setType(cursor.getInt(typeColumn));
                        myResult.add(item);
                    }
                    return myResult;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the pooled query once the LiveData that reuses it can no longer be
                // reached.
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Delete statement keyed on id, built in the constructor and bound from the stop's id alone.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Insert-or-replace statement used by insert; it maps id 0 to NULL so SQLite assigns the id.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Parameterless statement that clears every row of angkot_trayek.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Update statement that rewrites all columns of the row matching the stop's id, aborting on
     * constraint failure.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
}
