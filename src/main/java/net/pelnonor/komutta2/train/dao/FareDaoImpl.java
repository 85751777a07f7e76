package net.pelnonor.komutta2.train.dao;

import android.arch.b.b.b_2;
import android.database.Cursor;

import net.pelnonor.komutta2.train.station.model.FareRecord;

@SuppressWarnings("unchecked")
public class FareDaoImpl extends FareDao {
  private final android.arch.b.b.f __db;
  private final android.arch.b.b.c<FareRecord> __insertionAdapterOfFareRecord;
  private final b_2<FareRecord> __deletionAdapterOfFareRecord;
  private final b_2<FareRecord> __updateAdapterOfFareRecord;
  private final android.arch.b.b.j __preparedStmtOfDeleteAll;
  public FareDaoImpl(android.arch.b.b.f __db) {
    this.__db = __db;
    this.__insertionAdapterOfFareRecord = new android.arch.b.b.c<FareRecord>(__db) {
      @Override
      public String a() {
        // nullif turns an id of 0 into NULL, so with an integer primary key SQLite assigns a new
        // id. OR REPLACE overwrites any row with a conflicting key.
        return "INSERT OR REPLACE INTO `train_fare`(`id`,`f_station`,`t_station`,`fare`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, FareRecord value) {
        // The record's name and code fields carry the f_station and t_station columns.
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getCode() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getCode());
        }
        stmt.a(4, value.getFare());
      }
    };
    this.__deletionAdapterOfFareRecord = new b_2<FareRecord>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `train_fare` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfFareRecord = new b_2<FareRecord>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `train_fare` SET `id` = ?,`f_station` = ?,`t_station` = ?,`fare` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new android.arch.b.b.j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM train_fare";
        return _query;
      }
    };
  }

  @Override
  public long insert(final FareRecord fare) {
    __db.g();
    try {
      long _result = __insertionAdapterOfFareRecord.a(fare);
      __db.i();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public FareRecord findByStations(String stationA, String stationB) {
    // Direction matters: stationA must be stored as f_station and stationB as t_station, so (B, A)
    // does not match.
    final String _sql = "SELECT * FROM train_fare WHERE f_station=? AND t_station=? ";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 2);
    int _argIndex = 1;
    if (stationA == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, stationA);
    }
    _argIndex = 2;
    if (stationB == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, stationB);
    }
    final Cursor _cursor = __db.a(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table loses one of these
      // columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("f_station");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("t_station");
      final int _cursorIndexOfFare = _cursor.getColumnIndexOrThrow("fare");
      final FareRecord _result;
      // Only the first matching row is read, and with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new FareRecord();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setCode(_cursor.getString(_cursorIndexOfCode));
        _result.setFare(_cursor.getInt(_cursorIndexOfFare));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is released even when a column lookup throws.
      _cursor.close();
      _statement.b();
    }
  }
}
