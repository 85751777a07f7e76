/*
 * Stores and reads trips in the my_trip table, including which trip is running. Trip properties
 * map to differently named columns: title to name, destination to end, count to node_count and
 * active to is_running, which holds 1 or 0. insert runs the insert adapter in a transaction,
 * getRunningTrip queries once for a row with is_running above 0, and getRunningTripLive reruns
 * that query each time the invalidation tracker reports a change to my_trip. Delete, update and
 * delete-all statements are prepared in the constructor over the same database.
 */
package net.pelnonor.komutta2.mytrip.db.dao;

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

import net.pelnonor.komutta2.mytrip.db.trip.Trip;

import java.util.Set;

@SuppressWarnings("unchecked")
public class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrip;

  private final SharedSQLiteStatement __deleteAllStatement;

  public TripDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes an id of 0 NULL so SQLite picks a new id; any other id is written as
        // given, and OR REPLACE overwrites a conflicting row, so saving a changed trip under its
        // existing id replaces the stored one.
        return "INSERT OR REPLACE INTO `my_trip`(`id`,`name`,`start`,`end`,`start_time`,`end_time`,`node_count`,`distance`,`is_running`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // Text columns are bound as SQL NULL when the getter returns null; node_count is bound as
        // an integer and distance as a double.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getStart() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStart());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestination());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        stmt.bindLong(7, value.getCount());
        stmt.bindDouble(8, value.getDistance());
        final int _tmp;
        // The boolean is stored as an integer: an active trip writes 1 and an inactive one 0,
        // which is what the is_running > 0 queries test.
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(9, (long) _tmp);
      }
    };
    this.__deletionAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `my_trip` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // id appears in SET and in WHERE with the same value, so an update never changes a trip's
        // id; OR ABORT stops this statement on a constraint failure.
        return "UPDATE OR ABORT `my_trip` SET `id` = ?,`name` = ?,`start` = ?,`end` = ?,`start_time` = ?,`end_time` = ?,`node_count` = ?,`distance` = ?,`is_running` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getStart() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStart());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestination());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        stmt.bindLong(7, value.getCount());
        stmt.bindDouble(8, value.getDistance());
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(9, (long) _tmp);
        stmt.bindLong(10, value.getId());
      }
    };
    // Removes all trips in one statement, compiled once and reused by SharedSQLiteStatement.
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM my_trip";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Trip trip) {
    // The insert commits only when insertAndReturnId returns; if it throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back. The result is the row id
    // of the written trip.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTrip.insertAndReturnId(trip);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Trip getRunningTrip() {
    // There is no ORDER BY, so if several rows have is_running above 0, which one moveToFirst
    // lands on is left to SQLite, and the others are ignored.
    final String _sql = "SELECT * FROM my_trip WHERE is_running > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("node_count");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      // Columns are found by name, so the mapping does not depend on the table's column order; a
      // missing column throws.
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_running");
      final Trip _result;
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setStart(_cursor.getString(_cursorIndexOfStart));
        _result.setDestination(_cursor.getString(_cursorIndexOfDestination));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        // distance is written with bindDouble but read back with getFloat, so it returns at float
        // precision.
        _result.setDistance(_cursor.getFloat(_cursorIndexOfDistance));
        final boolean _tmpActive;
        // Turns the stored integer back into the boolean; any nonzero value reads as true.
        _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
        _result.setActive(_tmpActive);
      } else {
        // When no trip is running the result is null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor closes before the pooled query is released, on every path including exceptions.
      _statement.release();
    }
  }

  @Override
  public LiveData<Trip> getRunningTripLive() {
    final String _sql = "SELECT * FROM my_trip WHERE is_running > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The statement is built once and reused on every recompute. That is why compute() keeps it, and it
    // is only handed to release() in finalize.
    return new ComputableLiveData<Trip>() {
      // Kept in a field because addWeakObserver holds the observer only weakly; the field keeps it
      // reachable for as long as this source exists.
      private InvalidationTracker.Observer __rawQuery;

      @Override
      protected Trip compute() {
        // Registers once so the live data is recomputed when my_trip changes.
        if (__rawQuery == null) {
          __rawQuery = new InvalidationTracker.Observer("my_trip") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to my_trip marks the value stale, so compute runs again and the LiveData
              // gets the current running trip, or null once none is running.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(__rawQuery);
        }
        // Each recompute runs the same query as getRunningTrip, reusing the single statement built
        // above.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("node_count");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_running");
          final Trip _result;
          // Same mapping as getRunningTrip, including float-precision distance and null when
          // nothing is running.
          if(_cursor.moveToFirst()) {
            _result = new Trip();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setStart(_cursor.getString(_cursorIndexOfStart));
            _result.setDestination(_cursor.getString(_cursorIndexOfDestination));
            _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
            _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
            _result.setCount(_cursor.getInt(_cursorIndexOfCount));
            _result.setDistance(_cursor.getFloat(_cursorIndexOfDistance));
            final boolean _tmpActive;
            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
            _result.setActive(_tmpActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must stay usable for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // finalize runs only when the collector reclaims this object, so when the statement is
        // released depends on garbage collection.
        _statement.release();
      }
    }.getLiveData();
  }

}
