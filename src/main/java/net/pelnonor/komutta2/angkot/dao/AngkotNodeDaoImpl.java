/*
 * Implements the node DAO against a RoomDatabase, mapping rows of the angkot_node table to
 * AngkotRoute objects. The constructor prepares statement adapters for insert, delete and update,
 * plus shared statements for deleting all rows and for removing duplicates. insert runs its
 * adapter inside a transaction. Each finder acquires a pooled query, binds its arguments once, and
 * returns LiveData whose compute step runs the query. An invalidation observer, registered on the
 * first compute, reruns that query whenever a watched table changes.
 */
package net.pelnonor.komutta2.angkot.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.angkot.data.AngkotRoute;

public class AngkotNodeDaoImpl extends AngkotNodeDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfAngkotRoute;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAngkotRoute;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAngkotRoute;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteDuplicates;
  public AngkotNodeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAngkotRoute = new EntityInsertionAdapter<AngkotRoute>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with an unset id is not stored under 0.
        // OR REPLACE overwrites any existing row whose key conflicts.
        return "INSERT OR REPLACE INTO `angkot_node`(`id`,`name`,`longitude`,`latitude`,`d_type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute value) {
        // Parameter indexes follow the column list above: id, name, longitude, latitude, d_type.
        stmt.bindLong(1, value.getId());
        // Null strings go through bindNull, since bindString does not accept null.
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
    this.__deletionAdapterOfAngkotRoute = new EntityDeletionOrUpdateAdapter<AngkotRoute>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `angkot_node` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAngkotRoute = new EntityDeletionOrUpdateAdapter<AngkotRoute>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its change.
        return "UPDATE OR ABORT `angkot_node` SET `id` = ?,`name` = ?,`longitude` = ?,`latitude` = ?,`d_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute value) {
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
        // The WHERE id takes the same value as the SET id, so an update never moves a row to
        // another key.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM angkot_node";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDuplicates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For each name, keeps only the row with the smallest id. With ids 3 and 7 sharing a name,
        // row 7 is deleted; rows with a NULL name count as one group.
        final String _query = "DELETE FROM angkot_node WHERE id NOT IN (SELECT MIN (id) FROM angkot_node GROUP BY name)";
        return _query;
      }
    };
  }

  @Override
  public long insert(AngkotRoute entity) {
    // The single insert runs in a transaction; if it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls it back.
    __db.beginTransaction();
    try {
      // Returns the row id the insert produced.
      long _result = __insertionAdapterOfAngkotRoute.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<AngkotRoute> findByName(String name) {
    final String _sql = "SELECT * FROM angkot_node WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL matches no row in SQL, so the LiveData then holds
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The statement stays bound across recomputes and is released only in finalize, once this
    // object is collected.
    return new ComputableLiveData<AngkotRoute>() {
      private Observer _observer;

      @Override
      protected AngkotRoute compute() {
        // The observer is created on the first compute only. It is added as a weak observer, so
        // the tracker does not keep this LiveData alive. On any change to angkot_node,
        // invalidate() triggers a new compute.
        if (_observer == null) {
          _observer = new Observer("angkot_node") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally even if a column lookup throws, while the statement is
        // kept for later recomputes.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("d_type");
          final AngkotRoute _result;
          // Only the first matching row is read; with no match the result is null.
          if(_cursor.moveToFirst()) {
            _result = new AngkotRoute();
            final int _tmpRouteId;
            _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            _result.setId(_tmpRouteId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _result.setLongitude(_tmpOrigin);
            final String _tmpDestination;
            _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
            _result.setLatitude(_tmpDestination);
            final int _tmpKind;
            _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            _result.setDType(_tmpKind);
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

  @Override
  public LiveData<List<AngkotRoute>> findByTypes(Integer[] types) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // DISTINCT applies to the whole selected row, so a node reached by several matching routes
    // appears once. The result has two name columns, both holding an.name.
    _stringBuilder.append("SELECT distinct(an.name), an.* FROM angkot_node an ");
    _stringBuilder.append("INNER JOIN angkot_route ar ON ar.node_id = an.id ");
    _stringBuilder.append("WHERE ar.type IN (");
    // A null array throws here.
    final int _inputSize = types.length;
    // One placeholder is added per type: types {1, 3} give "IN (?,?)" bound to 1 and 3. A null
    // element binds NULL, which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);}
      _argIndex ++;
    }
    return new ComputableLiveData<List<AngkotRoute>>() {
      private Observer _observer;

      @Override
      protected List<AngkotRoute> compute() {
        if (_observer == null) {
          // Watches both joined tables, since a change to either can alter the result.
          _observer = new Observer("angkot_node","angkot_route") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("id");
          // Both name lookups resolve to columns holding an.name, so setting the name twice yields
          // the same value.
          final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("d_type");
          // Sized to the row count to avoid resizing while filling.
          final List<AngkotRoute> _result = new ArrayList<AngkotRoute>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AngkotRoute _item_1;
            _item_1 = new AngkotRoute();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final int _tmpRouteId;
            _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            _item_1.setId(_tmpRouteId);
            final String _tmpName_1;
            _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
            _item_1.setName(_tmpName_1);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _item_1.setLongitude(_tmpOrigin);
            final String _tmpDestination;
            _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
            _item_1.setLatitude(_tmpDestination);
            final int _tmpKind;
            _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            _item_1.setDType(_tmpKind);
            _result.add(_item_1);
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
