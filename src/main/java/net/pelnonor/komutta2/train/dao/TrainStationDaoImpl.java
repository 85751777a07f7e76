/*
 * Reads and writes TrainStation rows in the train_station table through Room's RoomDatabase. The
 * constructor builds the prepared-statement adapters once. insert runs the insertion adapter
 * inside a transaction. Each query method binds a RoomSQLiteQuery and wraps it in a
 * ComputableLiveData that maps cursor rows into TrainStation objects or names. Each LiveData
 * registers a weak invalidation observer on train_station the first time it computes, so any write
 * to that table makes it run its query again.
 */
package net.pelnonor.komutta2.train.dao;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.train.station.model.TrainStation;

/**
 * Local DB Manager Class
 */

@SuppressWarnings("unchecked")
public class TrainStationDaoImpl extends TrainScheduleQueries {

    /**
     * Shared by every adapter and query below, so all statements run against the same database and
     * its invalidation tracker.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    public TrainStationDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the five columns in table order. Null strings go in as SQL NULL, and int fields
        // are bound directly.
        this.insertionAdapter = new EntityInsertionAdapter<TrainStation>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a station built without an id is not
                // stored with id 0. OR REPLACE makes a row that clashes on a key replace the
                // existing one instead of failing.
                return "INSERT OR REPLACE INTO `train_station`(`id`,`name`,`longitude`,`latitude`,`d_type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrainStation value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLongitude());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLatitude());
                }
                stmt.bindLong(5, value.getDType());
            }
        };
        // Deletes by id alone; the other fields of the passed station are ignored.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TrainStation>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `train_station` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrainStation value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TrainStation>(database) {
            @Override
            public String createQuery() {
                // The id is bound twice: parameter 1 is the value written and parameter 6 selects
                // the row, so both come from getId() and the id never changes. OR ABORT undoes
                // only this statement on a constraint error.
                return "UPDATE OR ABORT `train_station` SET `id` = ?,`name` = ?,`longitude` = ?,`latitude` = ?,`d_type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrainStation value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLongitude());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLatitude());
                }
                stmt.bindLong(5, value.getDType());
                stmt.bindLong(6, value.getId());
            }
        };
        // Clears the whole table, since there is no WHERE clause; SharedSQLiteStatement reuses one
        // compiled statement across calls.
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM train_station";
                return _query;
            }
        };
    }

    /**
     * Returns the row id from insertAndReturnId. setTransactionSuccessful must run before
     * endTransaction for the row to commit. If the insert throws, endTransaction in finally rolls
     * back, the exception propagates and no id is returned.
     */
    @Override
    public long insert(final TrainStation station) {
        database.beginTransaction();
        long result;
        try {
            result = insertionAdapter.insertAndReturnId(station);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Returns every station whose d_type equals dType. No match gives an empty list, not null. The
     * argument is bound once here, and each recompute reruns the same bound statement.
     */
    @Override
    public LiveData<List<TrainStation>> getSchedulesByLine(int dType) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM train_station WHERE d_type = ?",
                1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, dType);
        return new ComputableLiveData<List<TrainStation>>() {

            // Kept as a field because addWeakObserver holds only a weak reference; without this
            // strong reference the observer could be collected and updates would stop.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<TrainStation> compute() {
                // Registers the observer lazily, on the first compute only, so one observer serves
                // this LiveData for its whole life.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("train_station") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any change to train_station marks the data stale, and
                            // ComputableLiveData then calls compute again and posts the fresh
                            // list.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final List<TrainStation> _result;
                final Cursor _cursor = database.query(_statement);
                try {
                    // Indexes are looked up once before the loop; getColumnIndexOrThrow throws if
                    // a column is absent instead of returning -1.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfDType = _cursor.getColumnIndexOrThrow("d_type");
                    // Presized to the row count so the list does not grow while rows are added.
                    _result = new ArrayList<TrainStation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TrainStation _item;
                        _item = new TrainStation();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpLongitude;
                        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final String _tmpLatitude;
                        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final int _tmpDType;
                        _tmpDType = _cursor.getInt(_cursorIndexOfDType);
                        _item.setDType(_tmpDType);
                        _result.add(_item);
                    }
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or read
                    // throws.
                    _cursor.close();
                }
                return _result;
            }

            // The query goes back to Room's pool only when this object is finalized, because every
            // recompute reuses the same bound statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Matches the name column against trainNo and yields one station, or null when nothing
     * matches. A null trainNo binds SQL NULL, and name = NULL is never true, so the value is then
     * always null. Example: if two rows match, only the row the cursor returns first is used.
     */
    @Override
    public LiveData<TrainStation> getScheduleByTrainNo(String trainNo) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from train_station WHERE name = ?",
                1);
        int _argIndex = 1;
        if (trainNo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trainNo);
        }
        return new ComputableLiveData<TrainStation>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected TrainStation compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("train_station") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final TrainStation _result;
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfDType = _cursor.getColumnIndexOrThrow("d_type");
                    // moveToFirst reads just one row, and any further matches are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new TrainStation();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        final String _tmpLongitude;
                        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                        _result.setLongitude(_tmpLongitude);
                        final String _tmpLatitude;
                        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                        _result.setLatitude(_tmpLatitude);
                        final int _tmpDType;
                        _tmpDType = _cursor.getInt(_cursorIndexOfDType);
                        _result.setDType(_tmpDType);
                    } else {
                        _result = null;
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();

    }

    /**
     * Follows the same flow as getSchedulesByLine but selects only the name column, so each row
     * yields one string, which may be null.
     */
    @Override
    public LiveData<List<String>> getStationNamesByLine(int i) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM train_station WHERE d_type=?",
                1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, i);
        return new ComputableLiveData<List<String>>(){

            private InvalidationTracker.Observer observer;

            @Override
            protected List<String> compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("train_station") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final List<String> _result;
                final Cursor _cursor = database.query(_statement);
                try {
                    _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Index 0 is correct because the query selects a single column.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            protected void finalize() {
                _statement.release();
            }

        }.getLiveData();
    }
}
