package net.pelnonor.komutta2.mytrip.db.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import net.pelnonor.komutta2.mytrip.db.trip.Trip;

import java.util.Set;

@SuppressWarnings("unchecked")
public class TripDaoImpl extends TripDao {
  private final f __db;

  private final c __insertionAdapterOfTrip;

  private final b_2 __deletionAdapterOfTrip;

  private final b_2 __updateAdapterOfTrip;

  private final j __deleteAllStatement;

  public TripDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip = new c<Trip>(__db) {
      @Override
      public String a() {
        // nullif(?, 0) stores an id of 0 as NULL, so an unset id is not written as 0. With OR
        // REPLACE, a row that clashes on a unique key is deleted and this one is written in its
        // place. The column order fixes bind indices 1 to 9 below.
        return "INSERT OR REPLACE INTO `my_trip`(`id`,`name`,`start`,`end`,`start_time`,`end_time`,`node_count`,`distance`,`is_running`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, Trip value) {
        // The id is bound as-is, since the SQL itself maps 0 to NULL.
        stmt.a(1, value.getId());
        // Each nullable string takes the one-argument overload when null instead of passing null
        // to the value overload.
        if (value.getTitle() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getTitle());
        }
        if (value.getStart() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getStart());
        }
        if (value.getDestination() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getDestination());
        }
        if (value.getStartTime() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getEndTime());
        }
        stmt.a(7, value.getCount());
        stmt.a(8, value.getDistance());
        final int _tmp;
        // is_running is always stored as 1 or 0. The queries below test is_running > 0, so this
        // row reads back as running exactly when isActive() was true.
        _tmp = value.isActive() ? 1 : 0;
        stmt.a(9, (long) _tmp);
      }
    };
    this.__deletionAdapterOfTrip = new b_2<Trip>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `my_trip` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfTrip = new b_2<Trip>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `my_trip` SET `id` = ?,`name` = ?,`start` = ?,`end` = ?,`start_time` = ?,`end_time` = ?,`node_count` = ?,`distance` = ?,`is_running` = ? WHERE `id` = ?";
      }
    };
    this.__deleteAllStatement = new j(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM my_trip";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Trip trip) {
    __db.g();
    try {
      long _result = __insertionAdapterOfTrip.a(trip);
      __db.i();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public Trip getRunningTrip() {
    // Every running row matches, but only the first is mapped. With no ORDER BY, which row comes
    // first when several are running is up to SQLite.
    final String _sql = "SELECT * FROM my_trip WHERE is_running > 0";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      // Indices are looked up by name, so the column order of SELECT * does not matter. A renamed
      // or dropped column throws here instead of reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("node_count");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_running");
      final Trip _result;
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setStart(_cursor.getString(_cursorIndexOfStart));
        _result.setDestination(_cursor.getString(_cursorIndexOfDestination));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.setDistance(_cursor.getFloat(_cursorIndexOfDistance));
        final boolean _tmpActive;
        // Any nonzero value counts as active, matching the > 0 filter.
        _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
        _result.setActive(_tmpActive);
      } else {
        // An empty result gives null, not an empty Trip.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed even if mapping throws. This statement serves one query only, so it
      // is handled here too.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public LiveData<Trip> getRunningTripLive() {
    final String _sql = "SELECT * FROM my_trip WHERE is_running > 0";
    final i _statement = i.a(_sql, 0);
    // The statement is built once and reused on every recompute. That is why c() keeps it, and it
    // is only handed to b() in finalize.
    return new android.arch.lifecycle.b<Trip>() {
      private android.arch.b.b.d.b __rawQuery;

      @Override
      protected Trip c() {
        // Registers once so the live data is recomputed when my_trip changes.
        if (__rawQuery == null) {
          __rawQuery = new android.arch.b.b.d.b("my_trip") {
            @Override
            public void a(Set<String> tables) {
              b();
            }
          };
          __db.j().b(__rawQuery);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("node_count");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_running");
          final Trip _result;
          if(_cursor.moveToFirst()) {
            _result = new Trip();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setStart(_cursor.getString(_cursorIndexOfStart));
            _result.setDestination(_cursor.getString(_cursorIndexOfDestination));
            _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
            _result.setEndTime(_cursor.getString(_cursorIndexOfEndTime));
            _result.setCount(_cursor.getInt(_cursorIndexOfCount));
            _result.setDistance(_cursor.getFloat(_cursorIndexOfDistance));
            final boolean _tmpActive;
            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
            _result.setActive(_tmpActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed, because the statement must survive for later recomputes.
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
