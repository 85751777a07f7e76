/*
 * Implements DistanceDao with Room over the bw_node_distance table. The constructor builds insert,
 * delete, update and delete-all statement holders, all bound to the given RoomDatabase.
 * getDistance runs a one-shot SELECT on origin and destination and returns the first row's
 * distance, or 0 when there is none. insert runs the insertion adapter inside a transaction and
 * returns the row id.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import net.pelnonor.komutta2.busway.model.FareInfo;

@SuppressWarnings("unchecked")
public class DistanceDaoImpl extends DistanceDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfFareInfo;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFareInfo;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFareInfo;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DistanceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFareInfo = new EntityInsertionAdapter<FareInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id,
        // say 5, replaces the existing row 5 under INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `bw_node_distance`(`id`,`origin`,`dest`,`distance`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareInfo value) {
        stmt.bindLong(1, value.getId());
        // A null origin is stored as SQL NULL. getDistance can never find such a row, because
        // origin = ? is never true against NULL.
        if (value.getOrigin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrigin());
        }
        if (value.getDest() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDest());
        }
        stmt.bindDouble(4, value.getDistance());
      }
    };
    this.__deletionAdapterOfFareInfo = new EntityDeletionOrUpdateAdapter<FareInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bw_node_distance` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFareInfo = new EntityDeletionOrUpdateAdapter<FareInfo>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, at position 1 for SET and at position 5 for WHERE, so the row is
        // matched by the object's current id. A constraint failure aborts the statement.
        return "UPDATE OR ABORT `bw_node_distance` SET `id` = ?,`origin` = ?,`dest` = ?,`distance` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getOrigin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrigin());
        }
        if (value.getDest() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDest());
        }
        stmt.bindDouble(4, value.getDistance());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bw_node_distance";
        return _query;
      }
    };
  }

  @Override
  public float getDistance(final String start, final String end) {
    // Only the distance column is selected, so index 0 below is the distance
    final String _sql = "SELECT distance FROM bw_node_distance WHERE origin =? AND dest=?";
    // The query object comes from Room's shared pool and is released in finally once the cursor is
    // closed.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null start binds NULL, which matches no row, so the method then returns 0.
    if (start == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, start);
    }
    _argIndex = 2;
    if (end == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, end);
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final float _result;
      // Only the first matching row is read, and without ORDER BY, SQLite decides which of several
      // rows for the same pair comes first. No match gives 0, which callers cannot tell apart from
      // a stored distance of zero.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getFloat(0);
      } else {
        _result = 0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public long insert(final FareInfo t) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the insert back.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFareInfo.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
