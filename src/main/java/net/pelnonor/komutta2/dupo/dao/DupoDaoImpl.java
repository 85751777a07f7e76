package net.pelnonor.komutta2.dupo.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.database.Cursor;

import net.pelnonor.komutta2.dupo.entity.DupoEntity;

/**
 * Each write calls __db.g() before the statement and __db.h() in finally. __db.i() runs only after
 * the statement succeeds, so a throwing statement never reaches it.
 */
@SuppressWarnings("unchecked")
public class DupoDaoImpl extends DupoDao {
  private final f __db;

  private final c __insertionAdapterOfDupoEntity;

  private final b_2 __deletionAdapterOfDupoEntity;

  private final b_2 __updateAdapterOfDupoEntity;

  private final j clearAllStatement;

  private final j deleteByKeyStatement;

  public DupoDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfDupoEntity = new c<DupoEntity>(__db) {
      @Override
      public String a() {
        // nullif(?, 0) binds NULL for an id of 0, so SQLite gives the row a new rowid. A new
        // DupoEntity has id 0 and always adds a row. Any other id replaces the row with that id
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `dupo`(`id`,`key`,`sku_id`,`order_id`,`purchase_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, DupoEntity value) {
        // Bind indexes follow the column list: 1 id, 2 key, 3 sku_id, 4 order_id, 5 purchase_time.
        // Null strings use the one-argument form.
        stmt.a(1, value.getId());
        if (value.getKey() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getKey());
        }
        if (value.getSkuId() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getSkuId());
        }
        if (value.getOrderId() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getOrderId());
        }
        stmt.a(5, value.getPurchaseTime());
      }
    };
    this.__deletionAdapterOfDupoEntity = new b_2<DupoEntity>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `dupo` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfDupoEntity = new b_2<DupoEntity>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `dupo` SET `id` = ?,`key` = ?,`sku_id` = ?,`order_id` = ?,`purchase_time` = ? WHERE `id` = ?";
      }
    };
    this.clearAllStatement = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM dupo";
        return _query;
      }
    };
    this.deleteByKeyStatement = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM dupo WHERE key=?";
        return _query;
      }
    };
  }

  @Override
  public int deleteByKey(String key) {
    final android.arch.b.a.f _stmt = deleteByKeyStatement.c();
    __db.g();
    try {
      // With a null key, "key=?" is never true in SQL, so nothing is deleted and 0 is returned.
      if (key == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, key);
      }
      final int _result = _stmt.a();
      __db.i();
      return _result;
    } finally {
      __db.h();
      // The statement is handed back in finally, even when the delete throws.
      deleteByKeyStatement.a(_stmt);
    }
  }

  @Override
  public long insert(DupoEntity entity) {
    __db.g();
    try {
      long _result = __insertionAdapterOfDupoEntity.a(entity);
      __db.i();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public DupoEntity getFirst() {
    // Picks the row with the smallest id. An empty table gives null.
    final String _sql = "SELECT * FROM dupo ORDER by id LIMIT 1";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      // getColumnIndexOrThrow stops at once if the table lacks one of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfSkuId = _cursor.getColumnIndexOrThrow("sku_id");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchase_time");
      final DupoEntity _result;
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
      // The cursor and the statement are released even if mapping a row throws.
      _cursor.close();
      _statement.b();
    }
  }
}
