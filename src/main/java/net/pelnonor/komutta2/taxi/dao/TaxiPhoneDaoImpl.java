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

import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.summary.TaxiRecord;

public class TaxiPhoneDaoImpl extends TaxiPhoneDao {

  private final f database;
  private final c insertionAdapter;
  private final b_2 deletionAdapter;
  private final b_2 updateAdapter;


  private final j clearStatement;

  public TaxiPhoneDaoImpl(f database) {
    this.database = database;
    this.insertionAdapter = new c<TaxiRecord>(database) {
      @Override
      public String a() {
        // As with the taxi table, an id of 0 becomes NULL, so a new row id is assigned.
        return "INSERT OR REPLACE INTO `taxi_phone`(`id`,`taxi_id`,`phone`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(android.arch.b.a.f statement, TaxiRecord entity) {
        statement.a(1, entity.getId());
        statement.a(2, entity.getRank());
        // A null label is stored as NULL in the phone column.
        if (entity.getLabel() == null) {
          statement.a(3);
        } else {
          statement.a(3, entity.getLabel());
        }
      }
    };
    this.deletionAdapter = new b_2<TaxiRecord>(database) {
      @Override
      public String a() {
        return "DELETE FROM `taxi_phone` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new b_2<TaxiRecord>(database) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `taxi_phone` SET `id` = ?,`taxi_id` = ?,`phone` = ? WHERE `id` = ?";
      }
    };
    this.clearStatement = new j(database) {
      @Override
      public String a() {
        return "DELETE FROM taxi_phone";
      }
    };
  }

  @Override
  public long insert(TaxiRecord taxiPhone) {
    this.database.g();
    long rValue;
    try {
      rValue = this.insertionAdapter.a(taxiPhone);
      this.database.i();
    } finally {
      this.database.h();
    }
    return rValue;
  }

  @Override
  public LiveData<List<TaxiDetail>> getPhonesForTaxi(int taxiId) {
    // The inner join drops phones whose taxi_id has no matching taxi row. The unqualified taxi_id
    // resolves to taxi_phone, the only joined table with that column.
    final i statement = i.a("SELECT t.id AS taxiId, t.name AS name, tp.phone as phone  FROM " +
        "taxi_phone tp INNER JOIN taxi t ON t.id = tp.taxi_id WHERE taxi_id = ?", 1);
    statement.a(1, taxiId);
    return new android.arch.lifecycle.b<List<TaxiDetail>> (){
      private android.arch.b.b.d.b _observer;

      @Override
      protected List<TaxiDetail> c() {
        // Re-run the query whenever either joined table changes.
        if (_observer == null) {
          _observer = new android.arch.b.b.d.b("taxi_phone","taxi") {
            @Override
            public void a(Set<String> set) {
              b();
            }
          };
          database.j().b(_observer);
        }
        Cursor _cursor = database.a(statement);
        try {
          final int _cursorIndexOfTaxiId = _cursor.getColumnIndexOrThrow("taxiId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          // A taxi with no phones yields an empty list, not null.
          final List<TaxiDetail> _result = new ArrayList<TaxiDetail>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaxiDetail _item;
            _item = new TaxiDetail();
            // id holds the taxi's id, so every item in one result carries the same id.
            _item.id = _cursor.getLong(_cursorIndexOfTaxiId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.phone = _cursor.getString(_cursorIndexOfPhone);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        statement.b();
      }
    }.a();
  }
}
