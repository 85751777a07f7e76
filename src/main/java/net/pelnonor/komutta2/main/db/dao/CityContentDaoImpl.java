package net.pelnonor.komutta2.main.db.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import net.pelnonor.komutta2.main.db.model.City;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class CityContentDaoImpl extends CityContentDao {
  private final f __db;

  private final android.arch.b.b.c __insertionAdapterOfCity;

  private final b_2 __deletionAdapterOfCity;

  private final b_2 __updateAdapterOfCity;

  private final j __preparedStmtOfClearAll;

  public CityContentDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new android.arch.b.b.c<City>(__db) {
      @Override
      public String a() {
        // nullif writes an id of 0 as NULL. A row that conflicts on a unique or primary key
        // replaces the existing one instead of failing.
        return "INSERT OR REPLACE INTO `city`(`id`,`name`,`content`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, City value) {
        // Indexes 1 to 3 follow the column order id, name, content. Null strings use the
        // one-argument form.
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getContent() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getContent());
        }
      }
    };
    this.__deletionAdapterOfCity = new b_2<City>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `city` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfCity = new b_2<City>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `city` SET `id` = ?,`name` = ?,`content` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfClearAll = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM city";
        return _query;
      }
    };
  }

  @Override
  public long insert(City obj) {
    // g() runs before the try, so h() is reached only once g() has returned. i() is reached only
    // when the insert did not throw.
    __db.g();
    try {
      long _result = __insertionAdapterOfCity.a(obj);
      __db.i();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public LiveData<String> getContentByName(String name) {
    final i _statement = i.a("SELECT content FROM city WHERE name =? ", 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, name);
    }
    return new android.arch.lifecycle.b() {
      private android.arch.b.b.d.b _observer;

      @Override
      protected String c() {
        // The observer is built for the table city and registered only on the first computation,
        // so later recomputations do not add more.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("city") {
            @Override
            public void a(Set<String> tables) {
              b();
            }
          };
          __db.j().b(_observer);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final String _result;
          // Only the first row is read. No match yields null, not an exception.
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
        _statement.b();
      }
    }.a();
  }
}
