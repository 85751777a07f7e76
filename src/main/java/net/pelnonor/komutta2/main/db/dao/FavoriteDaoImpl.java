/*
 * Backs FavoriteDao with a RoomDatabase over the favorite table's id, name, type and param
 * columns. The constructor builds the SQL adapters and two reusable delete statements once. insert
 * and both delete methods wrap their single statement in a transaction; the deletes acquire their
 * shared statement first and release it last. getAllByType queries on the calling thread and
 * returns a filled list. getById and getByTypeAndName return LiveData from a ComputableLiveData
 * that reruns its pooled query whenever the invalidation tracker reports a change to favorite, so
 * writes to that table cause those values to be recomputed.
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

import net.pelnonor.komutta2.main.db.model.Favorite2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class FavoriteDaoImpl extends FavoriteDao {
  // Database that every adapter, shared statement and query below is compiled against;
  // transactions and invalidation tracking also go through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFavorite2;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavorite2;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFavorite2;

  // Shared statements are handed out by acquire() and taken back by release(), so repeated deletes
  // can reuse one compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTypeAndName;

  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite2 = new EntityInsertionAdapter<Favorite2>(__db) {
      @Override
      public String createQuery() {
        // nullif writes NULL instead of an id of 0 and keeps any other id, such as 3, as given. OR
        // REPLACE removes a row that conflicts with the new one before inserting.
        return "INSERT OR REPLACE INTO `favorite`(`id`,`name`,`type`,`param`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite2 value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // type is an int and is always bound as a number, whereas name and param become SQL NULL
        // when they are null.
        stmt.bindLong(3, value.getType());
        if (value.getParam() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParam());
        }
      }
    };
    this.__deletionAdapterOfFavorite2 = new EntityDeletionOrUpdateAdapter<Favorite2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite2 value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFavorite2 = new EntityDeletionOrUpdateAdapter<Favorite2>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, as the value set at index 1 and as the key matched at index 5, so
        // an update keeps the row's id. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`name` = ?,`type` = ?,`param` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite2 value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        if (value.getParam() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParam());
        }
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorite";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTypeAndName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorite WHERE type=? AND name=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Favorite2 obj) {
    // beginTransaction() precedes the try, so endTransaction() runs only after beginTransaction() returned. setTransactionSuccessful() is reached only if the insert
    // did not throw.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFavorite2.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Favorite2> getAllByType(int id) {
    // Although the parameter is named id, it is the type value matched here. The pooled query is
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite WHERE type=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The query runs on the calling thread and returns a plain list, so unlike the LiveData
    // methods it gives no updates when favorite changes later.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once by name, before the loop. getColumnIndexOrThrow fails
      // with IllegalArgumentException if a column is absent, and the finally block still cleans up
      // after that.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
      // The list is sized from the row count. With no matching rows the result is an empty list,
      // never null.
      final List<Favorite2> _result = new ArrayList<Favorite2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favorite2 _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new Favorite2();
        _item.setId(_tmpId);
        _item.setName(_tmpName);
        _item.setType(_tmpType);
        final String _tmpParam;
        _tmpParam = _cursor.getString(_cursorIndexOfParam);
        _item.setParam(_tmpParam);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and release() called on every path, including a failed mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is obtained before beginTransaction() and handed back through release() after endTransaction(). The order holds
    // on success and on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded, and deleting from an empty table succeeds the
      // same way.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByTypeAndName(int type, String name) {
    // Both placeholders are bound on every call, so any values left on a reused statement from an
    // earlier call are overwritten before it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTypeAndName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, type);
      _argIndex = 2;
      // A null name binds NULL. Because name = NULL is never true in SQL, nothing is deleted on
      // that call.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      // setTransactionSuccessful() is skipped if the delete throws. endTransaction() still runs.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTypeAndName.release(_stmt);
    }
  }

  @Override
  public LiveData<Favorite2> getById(int id) {
    // The pooled query is bound once here and reused by every compute() run; only finalize()
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite WHERE id=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Favorite2 compute() {
        // Registration happens on the first compute() only. The field holds the observer strongly,
        // because the tracker keeps just a weak reference to it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("favorite") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate() makes the ComputableLiveData run compute() again, so observers get
              // the current row after any write to favorite.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
          final Favorite2 _result;
          // Only the first row is mapped. If no row has this id, the LiveData value becomes null.
          if(_cursor.moveToFirst()) {
            final Favorite2 _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item = new Favorite2();
            _item.setId(_tmpId);
            _item.setName(_tmpName);
            _item.setType(_tmpType);
            final String _tmpParam;
            _tmpParam = _cursor.getString(_cursorIndexOfParam);
            _item.setParam(_tmpParam);
            _result = _item;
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
        // The query goes back to Room's pool only when this object is finalized, since compute()
        // may run again at any time before that.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Favorite2> getByTypeAndName(int type, String name) {
    // The query has two slots, type at 1 and name at 2, and both are bound once for the lifetime
    // of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite WHERE type=? AND name=?", 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    // A null name binds NULL, which matches no row, so the LiveData then holds null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return new ComputableLiveData() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Favorite2 compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("favorite") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
          final Favorite2 _result;
          // If several rows share this type and name, only the first one the cursor returns is
          // mapped. The query has no ORDER BY to decide which one that is.
          if(_cursor.moveToFirst()) {
            final Favorite2 _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item = new Favorite2();
            _item.setId(_tmpId);
            _item.setName(_tmpName);
            _item.setType(_tmpType);
            final String _tmpParam;
            _tmpParam = _cursor.getString(_cursorIndexOfParam);
            _item.setParam(_tmpParam);
            _result = _item;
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
