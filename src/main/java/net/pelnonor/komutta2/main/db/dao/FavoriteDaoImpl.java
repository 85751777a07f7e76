package net.pelnonor.komutta2.main.db.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import net.pelnonor.komutta2.main.db.model.Favorite2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class FavoriteDaoImpl extends FavoriteDao {
  private final f __db;

  private final android.arch.b.b.c __insertionAdapterOfFavorite2;

  private final b_2 __deletionAdapterOfFavorite2;

  private final b_2 __updateAdapterOfFavorite2;

  private final j __preparedStmtOfDeleteAll;

  private final j __preparedStmtOfDeleteByTypeAndName;

  public FavoriteDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite2 = new android.arch.b.b.c<Favorite2>(__db) {
      @Override
      public String a() {
        // nullif writes an id of 0 as NULL. A row conflicting on a unique or primary key replaces
        // the stored one.
        return "INSERT OR REPLACE INTO `favorite`(`id`,`name`,`type`,`param`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, Favorite2 value) {
        // Indexes 1 to 4 follow the column order id, name, type, param. Only the two strings can
        // be null, and they use the one-argument form.
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        stmt.a(3, value.getType());
        if (value.getParam() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getParam());
        }
      }
    };
    this.__deletionAdapterOfFavorite2 = new b_2<Favorite2>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfFavorite2 = new b_2<Favorite2>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`name` = ?,`type` = ?,`param` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM favorite";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTypeAndName = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM favorite WHERE type=? AND name=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Favorite2 obj) {
    // g() precedes the try, so h() runs only after g() returned. i() is reached only if the insert
    // did not throw.
    __db.g();
    try {
      long _result = __insertionAdapterOfFavorite2.a(obj);
      __db.i();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public List<Favorite2> getAllByType(int id) {
    // The parameter named id is bound to the type column, not to id.
    final i _statement = i.a("SELECT * FROM favorite WHERE type=?", 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    final Cursor _cursor = __db.a(_statement);
    try {
      // Indexes are resolved once before the loop. A missing column makes getColumnIndexOrThrow
      // throw IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
      // Sized from the row count. With no matching rows an empty list is returned.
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
      // The cursor is closed and b() called on every path, including a failed mapping.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is obtained before g() and handed back through a() after h(). The order holds
    // on success and on failure.
    final android.arch.b.a.f _stmt = __preparedStmtOfDeleteAll.c();
    __db.g();
    try {
      _stmt.a();
      __db.i();
    } finally {
      __db.h();
      __preparedStmtOfDeleteAll.a(_stmt);
    }
  }

  @Override
  public void deleteByTypeAndName(int type, String name) {
    final android.arch.b.a.f _stmt = __preparedStmtOfDeleteByTypeAndName.c();
    __db.g();
    try {
      int _argIndex = 1;
      // Type fills placeholder 1 and name fills 2, matching their order in the SQL.
      _stmt.a(_argIndex, type);
      _argIndex = 2;
      if (name == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, name);
      }
      _stmt.a();
      // i() is skipped if the delete throws. h() still runs.
      __db.i();
    } finally {
      __db.h();
      __preparedStmtOfDeleteByTypeAndName.a(_stmt);
    }
  }

  @Override
  public LiveData<Favorite2> getById(int id) {
    final i _statement = i.a("SELECT * FROM favorite WHERE id=?", 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    return new android.arch.lifecycle.b() {
      private android.arch.b.b.d.b _observer;

      @Override
      protected Favorite2 c() {
        // Built for the table favorite and registered once, on the first computation only.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("favorite") {
            @Override
            public void a(Set<String> tables) {
              b();
            }
          };
          __db.j().b(_observer);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
          final Favorite2 _result;
          // Only the first row is mapped. No match gives null.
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
        _statement.b();
      }
    }.a();
  }

  @Override
  public LiveData<Favorite2> getByTypeAndName(int type, String name) {
    final i _statement = i.a("SELECT * FROM favorite WHERE type=? AND name=?", 2);
    int _argIndex = 1;
    _statement.a(_argIndex, type);
    _argIndex = 2;
    if (name == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, name);
    }
    return new android.arch.lifecycle.b() {
      private android.arch.b.b.d.b _observer;

      @Override
      protected Favorite2 c() {
        // Registered once, on the first computation. Later runs reuse the same observer.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("favorite") {
            @Override
            public void a(Set<String> tables) {
              b();
            }
          };
          __db.j().b(_observer);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfParam = _cursor.getColumnIndexOrThrow("param");
          final Favorite2 _result;
          // Only the first row matching both type and name is mapped. Otherwise the result is
          // null.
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
        _statement.b();
      }
    }.a();
  }
}
