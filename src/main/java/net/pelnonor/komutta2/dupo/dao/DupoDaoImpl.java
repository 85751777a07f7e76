/*
 * Implements DupoDao over a RoomDatabase. The constructor turns each SQL string into an adapter or
 * shared statement once. insert goes through the insertion adapter and deleteByKey through the
 * shared delete-by-key statement, while getFirst builds a fresh query on each call.
 */
package net.pelnonor.komutta2.dupo.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.Cursor;

import net.pelnonor.komutta2.dupo.entity.DupoEntity;

/**
 * Each write calls __db.beginTransaction() before the statement and __db.endTransaction() in finally. __db.setTransactionSuccessful() runs only after
 * the statement succeeds, so a throwing statement never reaches it.
 */
@SuppressWarnings("unchecked")
public class DupoDaoImpl extends DupoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDupoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDupoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDupoEntity;

  /**
   * A SharedSQLiteStatement hands out one reusable compiled statement, so every acquire must be
   * matched by a release, as deleteByKey does in its finally block.
   */
  private final SharedSQLiteStatement clearAllStatement;

  private final SharedSQLiteStatement deleteByKeyStatement;

  public DupoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDupoEntity = new EntityInsertionAdapter<DupoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that collides on a key instead of failing. nullif(?, 0)
        // binds NULL for an id of 0, so an entity with the default id 0 is inserted with no
        // explicit id, while an entity with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `dupo`(`id`,`key`,`sku_id`,`order_id`,`purchase_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DupoEntity value) {
        // Nullable string columns get an explicit bindNull, while id and purchaseTime are
        // primitives and are always bound as longs.
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getSkuId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSkuId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrderId());
        }
        stmt.bindLong(5, value.getPurchaseTime());
      }
    };
    this.__deletionAdapterOfDupoEntity = new EntityDeletionOrUpdateAdapter<DupoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dupo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DupoEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDupoEntity = new EntityDeletionOrUpdateAdapter<DupoEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter 6 is the WHERE id and gets the same value as parameter 1, so an update keeps
        // the row's id; OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `dupo` SET `id` = ?,`key` = ?,`sku_id` = ?,`order_id` = ?,`purchase_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DupoEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getSkuId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSkuId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrderId());
        }
        stmt.bindLong(5, value.getPurchaseTime());
        stmt.bindLong(6, value.getId());
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dupo";
        return _query;
      }
    };
    this.deleteByKeyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, key=NULL is never true, so a null key binds NULL and deletes no rows.
        final String _query = "DELETE FROM dupo WHERE key=?";
        return _query;
      }
    };
  }

  @Override
  public int deleteByKey(String key) {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it is returned even when binding or execution throws.
    final SupportSQLiteStatement _stmt = deleteByKeyStatement.acquire();
    __db.beginTransaction();
    try {
      if (key == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, key);
      }
      // executeUpdateDelete gives the number of deleted rows, which is 0 when no key matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      deleteByKeyStatement.release(_stmt);
    }
  }

  @Override
  public long insert(DupoEntity entity) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDupoEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DupoEntity getFirst() {
    // ORDER BY id LIMIT 1 picks the row with the lowest id; this read opens no transaction.
    final String _sql = "SELECT * FROM dupo ORDER by id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
      // result, before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfSkuId = _cursor.getColumnIndexOrThrow("sku_id");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchase_time");
      final DupoEntity _result;
      // An empty table leaves the cursor with no first row, so null is returned.
      if (_cursor.moveToFirst()) {
        _result = new DupoEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setSkuId(_cursor.getString(_cursorIndexOfSkuId));
        _result.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _result.setPurchaseTime(_cursor.getLong(_cursorIndexOfPurchaseTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are released in finally, so a throwing column lookup still frees them.
      _cursor.close();
      _statement.release();
    }
  }
}
