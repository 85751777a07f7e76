/*
 * Reads and writes rows of the train_fare table as FareRecord objects through a RoomDatabase. The
 * constructor prepares its statement adapters once per instance. insert runs the insertion adapter
 * inside its own transaction. findByStations runs a pooled one-off query and maps its first row
 * back to a FareRecord.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.Cursor;

import net.pelnonor.komutta2.train.station.model.FareRecord;

@SuppressWarnings("unchecked")
public class FareDaoImpl extends FareDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<FareRecord> __insertionAdapterOfFareRecord;
  private final EntityDeletionOrUpdateAdapter<FareRecord> __deletionAdapterOfFareRecord;
  private final EntityDeletionOrUpdateAdapter<FareRecord> __updateAdapterOfFareRecord;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  public FareDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFareRecord = new EntityInsertionAdapter<FareRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid; a nonzero id that
        // already exists replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `train_fare`(`id`,`f_station`,`t_station`,`fare`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareRecord value) {
        stmt.bindLong(1, value.getId());
        // Null station names get an explicit NULL bind instead of going to bindString.
        if (value.getFromStation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFromStation());
        }
        if (value.getToStation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToStation());
        }
        stmt.bindLong(4, value.getFare());
      }
    };
    this.__deletionAdapterOfFareRecord = new EntityDeletionOrUpdateAdapter<FareRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `train_fare` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFareRecord = new EntityDeletionOrUpdateAdapter<FareRecord>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and in the WHERE clause, so an update never
        // moves a row to another id; OR ABORT undoes just this statement on a constraint conflict.
        return "UPDATE OR ABORT `train_fare` SET `id` = ?,`f_station` = ?,`t_station` = ?,`fare` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getFromStation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFromStation());
        }
        if (value.getToStation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToStation());
        }
        stmt.bindLong(4, value.getFare());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM train_fare";
        return _query;
      }
    };
  }

  @Override
  public long insert(final FareRecord fare) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the new or replaced row; if insertAndReturnId throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
      long _result = __insertionAdapterOfFareRecord.insertAndReturnId(fare);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FareRecord findByStations(String stationA, String stationB) {
    // The match is directional: a fare stored from A to B is not found by asking for B to A.
    final String _sql = "SELECT * FROM train_fare WHERE f_station=? AND t_station=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null station binds NULL, and "= NULL" is never true in SQL, so the lookup then finds
    // nothing and returns null.
    if (stationA == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationA);
    }
    _argIndex = 2;
    if (stationB == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationB);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("f_station");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("t_station");
      final int _cursorIndexOfFare = _cursor.getColumnIndexOrThrow("fare");
      final FareRecord _result;
      // Only the first matching row is read; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new FareRecord();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setFromStation(_cursor.getString(_cursorIndexOfName));
        _result.setToStation(_cursor.getString(_cursorIndexOfCode));
        _result.setFare(_cursor.getInt(_cursorIndexOfFare));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor first, then hands the pooled statement back with release, even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
