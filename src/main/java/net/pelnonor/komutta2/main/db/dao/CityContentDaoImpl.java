/*
 * Backs CityContentDao with a RoomDatabase over the city table's id, name and content columns. The
 * constructor builds the SQL adapters and shared statement once, against that database. insert
 * runs the insertion adapter inside a transaction and returns the new row id. getContentByName
 * binds its argument into a pooled query and wraps it in a ComputableLiveData. That LiveData
 * reruns the query whenever the invalidation tracker reports a change to city, so later inserts
 * reach active observers.
 */
package net.pelnonor.komutta2.main.db.dao;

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

import net.pelnonor.komutta2.main.db.model.City;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class CityContentDaoImpl extends CityContentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCity;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public CityContentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        // nullif writes NULL in place of an id of 0, while any other id, such as 7, is written as
        // given. OR REPLACE removes any existing row that conflicts with the new one before
        // inserting it.
        return "INSERT OR REPLACE INTO `city`(`id`,`name`,`content`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.getId());
        // Null fields become SQL NULL through bindNull rather than being passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
      }
    };
    this.__deletionAdapterOfCity = new EntityDeletionOrUpdateAdapter<City>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `city` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCity = new EntityDeletionOrUpdateAdapter<City>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: at index 1 as the value set and at index 4 as the key matched, so
        // the row keeps its id. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `city` SET `id` = ?,`name` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM city";
        return _query;
      }
    };
  }

  @Override
  public long insert(City obj) {
    // beginTransaction() runs before the try, so endTransaction() is reached only once beginTransaction() has returned. setTransactionSuccessful() is reached only
    // when the insert did not throw.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCity.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<String> getContentByName(String name) {
    // The query comes from Room's pool with one argument slot. It is bound once here and reused by
    // every compute() run, so it goes back to the pool only in finalize().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT content FROM city WHERE name =? ", 1);
    int _argIndex = 1;
    // A null name binds NULL. Because name = NULL is never true in SQL, no row matches and the
    // LiveData then holds null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return new ComputableLiveData() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected String compute() {
        // The observer is registered on the first compute() only. The field keeps a strong
        // reference to it, because addWeakObserver lets the tracker drop an observer that nothing
        // else holds.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("city") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final String _result;
          // Only the first row is read, and with no match the result is null. If several cities
          // share a name, the query has no ORDER BY to decide which one is returned.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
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
