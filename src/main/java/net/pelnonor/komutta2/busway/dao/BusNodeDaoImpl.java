/*
 * Runs the SQLite work for bus nodes in the bw_node table of a Room database, mapping each row to
 * an ArrivalInfo through the columns id, name, longitude, latitude and d_type. Inserts go through
 * a prepared insertion adapter inside a transaction. getBusNodesByType and findByNameLive wrap
 * their query in a ComputableLiveData that runs it again whenever the invalidation tracker reports
 * a change to bw_node. findByName queries once on the calling thread and returns the first
 * matching row or null.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.busway.model.ArrivalInfo;

@SuppressWarnings("unchecked")
public class BusNodeDaoImpl extends BusNodeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfArrivalInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfArrivalInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfArrivalInfo;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BusNodeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds an ArrivalInfo to the insert's five placeholders in column order. Null strings are
    // bound with bindNull because bindString does not accept null.
    this.__insertionAdapterOfArrivalInfo = new EntityInsertionAdapter<ArrivalInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so 0 is never written as the id. OR REPLACE deletes
        // any existing row that conflicts on a unique or primary key before inserting the new one.
        return "INSERT OR REPLACE INTO `bw_node`(`id`,`name`,`longitude`,`latitude`,`d_type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArrivalInfo value) {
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
    this.__deletionAdapterOfArrivalInfo = new EntityDeletionOrUpdateAdapter<ArrivalInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bw_node` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArrivalInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfArrivalInfo = new EntityDeletionOrUpdateAdapter<ArrivalInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bw_node` SET `id` = ?,`name` = ?,`longitude` = ?,`latitude` = ?,`d_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArrivalInfo value) {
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
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bw_node";
      }
    };
  }

  @Override
  public long insert(ArrivalInfo object) {
    // The insert runs in its own transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the insert
    // back.
    this.__db.beginTransaction();
    try {
      // Returns the rowid that SQLite assigned to the inserted row.
      long _result = this.__insertionAdapterOfArrivalInfo.insertAndReturnId(object);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ArrivalInfo>> getBusNodesByType(int nodeType) {
    // acquire takes a statement with one argument slot from Room's shared pool. The statement is
    // held for as long as the LiveData lives, because every recomputation reuses it without
    // binding anything new.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_node WHERE d_type = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nodeType);
    return new ComputableLiveData<List<ArrivalInfo>>() {
      private Observer _observer;

      @Override
      protected List<ArrivalInfo> compute() {
        // The observer is registered lazily on the first compute, so only a LiveData that has
        // actually run its query listens for table changes.
        if (_observer == null) {
          _observer = new Observer("bw_node") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to bw_node marks the value stale. ComputableLiveData then runs compute
              // again while it has active observers and posts the fresh list.
              invalidate();
            }
          };
          // A weak observer lets the tracker drop it once this LiveData is garbage collected, so
          // the tracker does not keep it alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks any of the
          // five columns.
          final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfRouteName = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfEta = _cursor.getColumnIndexOrThrow("d_type");
          // The list is sized to the row count up front. A query that matches no rows gives an
          // empty list, never null.
          final List<ArrivalInfo> _result = new ArrayList<ArrivalInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArrivalInfo _item;
            _item = new ArrivalInfo();
            _item.setId(_cursor.getInt(_cursorIndexOfRouteId));
            _item.setName(_cursor.getString(_cursorIndexOfStopName));
            _item.setLongitude(_cursor.getString(_cursorIndexOfRouteName));
            _item.setLatitude(_cursor.getString(_cursorIndexOfDestination));
            _item.setDType(_cursor.getInt(_cursorIndexOfEta));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this object is finalized, because compute may
      // run many times with the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public ArrivalInfo findByName(String busNodeName) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_node bwn WHERE bwn.name = ?", 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL. The lookup then finds no row
    // and returns null.
    if (busNodeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, busNodeName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfRouteName = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfEta = _cursor.getColumnIndexOrThrow("d_type");
      final ArrivalInfo _result;
      // Only the first row is read. If several nodes share the name, which one comes first is left
      // to SQLite, since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new ArrivalInfo();
        _result.setId(_cursor.getInt(_cursorIndexOfRouteId));
        _result.setName(_cursor.getString(_cursorIndexOfStopName));
        _result.setLongitude(_cursor.getString(_cursorIndexOfRouteName));
        _result.setLatitude(_cursor.getString(_cursorIndexOfDestination));
        _result.setDType(_cursor.getInt(_cursorIndexOfEta));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the live queries, this one-shot query releases its statement as soon as the cursor
      // is closed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<ArrivalInfo> findByNameLive(String busNodeName) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_node bwn WHERE bwn.name = ?", 1);
    int _argIndex = 1;
    if (busNodeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, busNodeName);
    }
    // Uses the same refresh scheme as getBusNodesByType, but the value is a single ArrivalInfo, or
    // null when no row has the name.
    return new ComputableLiveData<ArrivalInfo>() {
      private Observer _observer;

      @Override
      protected ArrivalInfo compute() {
        if (_observer == null) {
          _observer = new Observer("bw_node") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfRouteName = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfEta = _cursor.getColumnIndexOrThrow("d_type");
          final ArrivalInfo _result;
          if(_cursor.moveToFirst()) {
            _result = new ArrivalInfo();
            _result.setId(_cursor.getInt(_cursorIndexOfRouteId));
            _result.setName(_cursor.getString(_cursorIndexOfStopName));
            _result.setLongitude(_cursor.getString(_cursorIndexOfRouteName));
            _result.setLatitude(_cursor.getString(_cursorIndexOfDestination));
            _result.setDType(_cursor.getInt(_cursorIndexOfEta));
          } else {
            _result = null;
          }
          return _result;
        } finally {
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
