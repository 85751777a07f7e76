package net.pelnonor.komutta2.taxi.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.taxi.summary.TaxiSummary;

public class TaxiDaoImpl extends TaxiDao {

  private final f database;
  private final c insertionAdapter;
  private final b_2 deletionAdapter;
  private final b_2 updateAdapter;


  private final j clearAllStatement;

  public TaxiDaoImpl(f database) {
    this.database = database;
    this.insertionAdapter= new c<TaxiSummary>(database) {
      @Override
      public String a() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id replaces
        // the row that already holds it.
        return "INSERT OR REPLACE INTO `taxi`(`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void a(android.arch.b.a.f statement, TaxiSummary entity) {
        statement.a(1, entity.getId());
        // A null name is bound as SQL NULL, not as a string.
        if (entity.getName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getName());
        }
      }
    };
    this.deletionAdapter = new b_2<TaxiSummary>(database) {
      @Override
      public String a() {
        return "DELETE FROM `taxi` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new b_2<TaxiSummary>(database) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `taxi` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }
    };

    this.clearAllStatement = new j(database) {
      @Override
      public String a() {
        return "DELETE FROM taxi";
      }
    };
  }

  @Override
  public long insert(TaxiSummary taxiSummary) {
    this.database.g();
    long rValue;
    try {
      rValue = this.insertionAdapter.a(taxiSummary);
      this.database.i();
    } finally {
      this.database.h();
    }
    return rValue;
  }

  @Override
  public LiveData<List<String>> getAllTaxiNames() {
    // There is no ORDER BY, so names come in no guaranteed order and may include nulls or
    // duplicates.
    final i _statement = i.a("SELECT name FROM taxi", 0);
    return new android.arch.lifecycle.b<List<String>> (){
      private android.arch.b.b.d.b _observer;

      @Override
      protected List<String> c() {
        // Re-run the query whenever the taxi table changes.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("taxi") {
            @Override
            public void a(Set<String> set) {
              b();
            }
          };
          database.j().b(_observer);
        }
        Cursor _cursor = database.a(_statement);
        try {
          // An empty table yields an empty list, never null.
          List<String> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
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
        _statement.b();
      }
    }.a();
  }

  @Override
  public LiveData<TaxiSummary> getTaxiByName(String name) {
    final i _statement = i.a("SELECT * FROM taxi WHERE name = ? ", 1);
    // Binding NULL makes "name = ?" match no row, since NULL never equals anything in SQL. A null
    // name therefore always emits null.
    if (name == null) {
      _statement.a(1);
    } else {
      _statement.a(1, name);
    }
    return new android.arch.lifecycle.b<TaxiSummary> (){
      private android.arch.b.b.d.b _observer;

      @Override
      protected TaxiSummary c() {
        // Re-run the query whenever the taxi table changes.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("taxi") {
            @Override
            public void a(Set<String> set) {
              b();
            }
          };
          database.j().b(_observer);
        }
        Cursor _cursor = database.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final TaxiSummary _result;
          // Only the first matching row is used. With duplicate names and no ORDER BY, which row
          // that is is not defined. No match emits null.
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
        _statement.b();
      }
    }.a();
  }
}
