/*
 * Implements TaxiDao over a Room database with prepared SQL on the taxi table. Insertion binds an
 * entity into an INSERT OR REPLACE statement inside a transaction and returns the new row id. Each
 * query method acquires a pooled RoomSQLiteQuery and wraps it in a ComputableLiveData. That
 * wrapper's compute runs the query and maps cursor rows to results. On the first compute it
 * registers a weak invalidation observer, so any write to taxi triggers a recompute. The pooled
 * query is released only when the wrapper is finalized.
 */
package net.pelnonor.komutta2.taxi.dao;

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

import net.pelnonor.komutta2.taxi.summary.TaxiSummary;

public class TaxiDaoImpl extends TaxiDao {

  private final RoomDatabase database;
  private final EntityInsertionAdapter insertionAdapter;
  private final EntityDeletionOrUpdateAdapter deletionAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;


  private final SharedSQLiteStatement clearAllStatement;

  public TaxiDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter= new EntityInsertionAdapter<TaxiSummary>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0. Because of OR REPLACE, a nonzero id that
        // already exists overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `taxi`(`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TaxiSummary entity) {
        statement.bindLong(1, entity.getId());
        // Null names must be bound with bindNull because bindString does not accept null.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TaxiSummary>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `taxi` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiSummary value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TaxiSummary>(database) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and as the WHERE key, so the row keeps its id.
        // OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `taxi` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiSummary value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getId());
      }
    };

    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM taxi";
      }
    };
  }

  @Override
  public long insert(TaxiSummary taxiSummary) {
    // The transaction commits only if setTransactionSuccessful is reached. If insertAndReturnId
    // throws, endTransaction in finally rolls back.
    this.database.beginTransaction();
    long rValue;
    try {
      rValue = this.insertionAdapter.insertAndReturnId(taxiSummary);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
    // This is the SQLite row id of the inserted row, or -1 if the insert failed without throwing.
    return rValue;
  }

  @Override
  public LiveData<List<String>> getAllTaxiNames() {
    // The query has no bind arguments. It comes from Room's pool and stays acquired for every
    // recompute until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM taxi", 0);
    return new ComputableLiveData<List<String>> (){
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<String> compute() {
        // Re-run the query whenever the taxi table changes.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("taxi") {
            @Override
            public void onInvalidated(Set<String> set) {
              // invalidate marks the value stale so that compute runs again and emits the fresh
              // names.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        Cursor _cursor = database.query(_statement);
        try {
          // The list is sized from the row count, and an empty table gives an empty list, not
          // null.
          List<String> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is name, the only selected column, so a row with a null name adds a null
            // entry.
            _item = _cursor.getString(0);
            _result.add(_item);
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
  public LiveData<TaxiSummary> getTaxiByName(String name) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM taxi WHERE name = ? ", 1);
    // A null name is bound as NULL. Since name = NULL is never true in SQL, no row matches and the
    // live data emits null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    return new ComputableLiveData<TaxiSummary> (){
      private InvalidationTracker.Observer _observer;

      @Override
      protected TaxiSummary compute() {
        // Re-run the query whenever the taxi table changes.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("taxi") {
            @Override
            public void onInvalidated(Set<String> set) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        Cursor _cursor = database.query(_statement);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order in code. A
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final TaxiSummary _result;
          // Only the first row is used. If several taxis share the name, the query does not fix
          // which one comes first. No match gives null.
          if(_cursor.moveToFirst()) {
            _result = new TaxiSummary();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setName(_cursor.getString(_cursorIndexOfName));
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
