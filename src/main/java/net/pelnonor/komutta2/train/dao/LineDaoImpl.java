/*
 * Stores and reads train_line rows as StationSummary objects through a RoomDatabase. The
 * constructor builds insert, delete and update adapters and a delete-all statement once. insert
 * runs inside its own transaction, and findByName does a single pooled query. getAllLines returns
 * LiveData whose query runs again each time the invalidation tracker reports a change to the
 * table. The statement behind getAllLines lives as long as that LiveData source, while findByName
 * acquires and releases its own statement on each call.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.train.station.model.StationSummary;

@SuppressWarnings("unchecked")
public class LineDaoImpl extends LineDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<StationSummary> __insertionAdapterOfStationSummary;
    private final EntityDeletionOrUpdateAdapter<StationSummary> __deletionAdapterOfStationSummary;
    private final EntityDeletionOrUpdateAdapter<StationSummary> __updateAdapterOfStationSummary;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LineDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStationSummary = new EntityInsertionAdapter<StationSummary>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL through nullif, so SQLite assigns a fresh id; a line
                // inserted with an existing nonzero id replaces that row.
                return "INSERT OR REPLACE INTO `train_line`(`id`,`name`,`color`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StationSummary value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // Name and color are strings and may be null, so each gets an explicit NULL bind;
                // the id is bound as a long with no such check.
                if (value.getColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getColor());
                }
            }
        };
        // Deletes by id alone; the other fields of the passed object play no part.
        this.__deletionAdapterOfStationSummary = new EntityDeletionOrUpdateAdapter<StationSummary>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `train_line` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StationSummary value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfStationSummary = new EntityDeletionOrUpdateAdapter<StationSummary>(__db) {
            @Override
            public String createQuery() {
                // The same id goes into SET and WHERE, so an update rewrites name and color in
                // place; OR ABORT undoes only this statement if a constraint fails.
                return "UPDATE OR ABORT `train_line` SET `id` = ?,`name` = ?,`color` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StationSummary value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getColor());
                }
                stmt.bindLong(4, value.getId());
            }
        };
        // Clears every row of train_line; a SharedSQLiteStatement reuses one compiled statement
        // across calls.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM train_line";
                return _query;
            }
        };
    }

    @Override
    public long insert(final StationSummary line) {
        __db.beginTransaction();
        try {
            // The returned value is the row's rowid; if insertAndReturnId throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            long _result = __insertionAdapterOfStationSummary.insertAndReturnId(line);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<StationSummary>> getAllLines() {
        final String _sql = "SELECT * FROM train_line";
        // It has no bind arguments, so the same statement can run again unchanged on every
        // recompute.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<StationSummary>>() {
            // Kept in a field because addWeakObserver gives the tracker only a weak reference;
            // without this field the observer could be collected while the LiveData source is
            // still alive.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<StationSummary> compute() {
                // Register once so the data is recomputed whenever train_line changes
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("train_line") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate makes ComputableLiveData schedule compute again, which
                            // rereads the whole table and posts a fresh list.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks
                    // one of these columns, before any row is read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("color");
                    // Each run builds a new list sized from the cursor's row count; an empty table
                    // yields an empty list, not null.
                    final List<StationSummary> _result = new ArrayList<StationSummary>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StationSummary _item;
                        _item = new StationSummary();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setColor(_cursor.getString(_cursorIndexOfCode));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is shared by every run of the query above. So the release() call that
                // one-shot queries make in finally is left until this object is finalized.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public StationSummary findByName(String lineName) {
        // When several lines share a name, only the first row is used; a null name binds NULL,
        // which "= ?" never matches, so the result is null.
        final String _sql = "SELECT * FROM train_line WHERE name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lineName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lineName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("color");
            final StationSummary _result;
            if (_cursor.moveToFirst()) {
                _result = new StationSummary();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setColor(_cursor.getString(_cursorIndexOfCode));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released right after the cursor closes, since this statement serves a single call.
            _statement.release();
        }
    }
}
