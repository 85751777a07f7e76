/*
 * Stores and reads trip route points in the trip_route table through one RoomDatabase. The
 * constructor prepares insert, delete, update and delete-all statements over that database, and
 * insert runs the insert adapter inside a transaction. Both queries select one trip's points
 * ordered by map_order, highest first. getLastRoutePoint reads once and frees its cursor and query
 * at once, while getRoutePointsLive keeps one bound query and reruns it whenever the invalidation
 * tracker reports a change to trip_route.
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

import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class RouteDaoImpl extends RouteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTripPoint;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTripPoint;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTripPoint;

  private final SharedSQLiteStatement __deleteAllStatement;

  public RouteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTripPoint = new EntityInsertionAdapter<TripPoint>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id; any other id is
        // written as given, and OR REPLACE then overwrites a conflicting row, such as an existing
        // point with that id, instead of failing.
        return "INSERT OR REPLACE INTO `trip_route`(`id`,`trip_id`,`latitude`,`longitude`,`time`,`map_order`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPoint value) {
        // Parameter order follows the column list: id, trip_id, latitude, longitude, time,
        // map_order. Coordinates and time are stored as text, and a null getter value is bound as
        // SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripId());
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        stmt.bindLong(6, value.getOrder());
      }
    };
    this.__deletionAdapterOfTripPoint = new EntityDeletionOrUpdateAdapter<TripPoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `trip_route` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPoint value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTripPoint = new EntityDeletionOrUpdateAdapter<TripPoint>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, in SET and in WHERE, with the same value, so an update rewrites
        // the other columns of the matching row but never changes its id; OR ABORT stops the
        // statement on a constraint violation.
        return "UPDATE OR ABORT `trip_route` SET `id` = ?,`trip_id` = ?,`latitude` = ?,`longitude` = ?,`time` = ?,`map_order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPoint value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripId());
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLongitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        stmt.bindLong(6, value.getOrder());
        stmt.bindLong(7, value.getId());
      }
    };
    // Clears every route point of every trip in one statement, which SharedSQLiteStatement
    // compiles once and reuses.
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_route";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TripPoint tripPoint) {
    // setTransactionSuccessful is reached only if insertAndReturnId returns, so an exception skips
    // it and endTransaction rolls the insert back. The value returned is the row id written, which
    // for a point with id 0 is the id SQLite just assigned.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTripPoint.insertAndReturnId(tripPoint);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TripPoint getLastRoutePoint(int tripId) {
    // Descending map_order puts the highest order first and only that row is mapped; with points
    // of order 1, 2 and 3 the result is the point with order 3. There is no LIMIT, so all of the
    // trip's rows are queried.
    final String _sql = "SELECT * FROM trip_route WHERE trip_id = ? ORDER BY map_order DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // A column missing from the result throws here instead of giving -1.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("trip_id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("map_order");
      final TripPoint _result;
      // An empty result, for example an unknown tripId, gives null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new TripPoint();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTripId(_cursor.getInt(_cursorIndexOfTripId));
        _result.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
        _result.setTime(_cursor.getString(_cursorIndexOfTime));
        _result.setOrder(_cursor.getInt(_cursorIndexOfOrder));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TripPoint>> getRoutePointsLive(int tripId) {
    // Same descending order as getLastRoutePoint, so the list runs from highest map_order to
    // lowest, e.g. 3, 2, 1, and its first element is the last point. tripId is bound once here, so
    // every later recompute queries the same trip.
    final String _sql = "SELECT * FROM trip_route WHERE trip_id = ? ORDER BY map_order DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    return new ComputableLiveData<List<TripPoint>>() {
      // Held in a field because the tracker keeps only a weak reference; the field keeps the
      // observer reachable while this live-data source exists.
      private InvalidationTracker.Observer __rawQuery;

      @Override
      protected List<TripPoint> compute() {
        // Registers once so the live data is recomputed when trip_route changes.
        if (__rawQuery == null) {
          __rawQuery = new InvalidationTracker.Observer("trip_route") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to trip_route triggers this, even for other trips, and invalidate()
              // makes compute run again and publish a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(__rawQuery);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("trip_id");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("map_order");
          // Sized from the row count so the list does not grow while filling; a trip with no
          // points gives an empty list, not null.
          final List<TripPoint> _result = new ArrayList<TripPoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TripPoint _item;
            _item = new TripPoint();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setTripId(_cursor.getInt(_cursorIndexOfTripId));
            _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
            _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
            _item.setTime(_cursor.getString(_cursorIndexOfTime));
            _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement stays open for later recomputes and is only handed to release() in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

}
