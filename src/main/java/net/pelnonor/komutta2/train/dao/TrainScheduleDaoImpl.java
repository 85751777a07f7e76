/*
 * Reads and writes train schedule rows for the `train_schedule` table through Room, joining
 * `train_station` and `train_line` to build the view models the screens display. The constructor
 * builds one insert, one delete and one update adapter, plus a shared delete-all statement, all
 * tied to the same `RoomDatabase`. Each live query binds its arguments once when it is called. It
 * then returns a `ComputableLiveData` that reruns that bound statement on its first compute and
 * again whenever a watched table changes. The whole cursor is mapped into fresh model objects on
 * each run.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import net.pelnonor.komutta2.train.station.model.Schedule;
import net.pelnonor.komutta2.train.fare.model.FareRow;
import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class TrainScheduleDaoImpl extends ScheduleDao {
  /**
   * Shared by every adapter and query below; all reads, transactions and invalidation tracking go
   * through this one instance.
   */
  private final RoomDatabase __database;

  /**
   * Writes a whole `Schedule` row; it is used by `insert`, which wraps it in a transaction.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSchedule;

  /**
   * Deletes a single `Schedule` and matches on its id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSchedule;

  /**
   * Rewrites every column of a `Schedule`, locating the row by its current id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSchedule;

  /**
   * A compiled statement shared between callers that clears the schedule table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrainScheduleDaoImpl(final RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfSchedule = new EntityInsertionAdapter<Schedule>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so an unsaved entity with id 0 is stored
        // without that literal key. OR REPLACE makes a row that collides with an existing key or
        // unique constraint replace the old row instead of failing.
        return "INSERT OR REPLACE INTO `train_schedule`(`id`,`train_no`,`train_type`,`time`,`line_id`,`station_id`,`dest_station_id`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Schedule value) {
        // Parameter order follows the column list above: 1 id, 2 train_no, 3 train_type, 4 time, 5
        // line_id, 6 station_id, 7 dest_station_id, 8 status. Nullable string fields are bound as
        // explicit NULLs rather than passed to `bindString`.
        stmt.bindLong(1, value.getId());
        if (value.getTrainNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTrainNo());
        }
        if (value.getTrainType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTrainType());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getLineId());
        stmt.bindLong(6, value.getStationId());
        stmt.bindLong(7, value.getDestStationId());
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
      }
    };
    this.__deletionAdapterOfSchedule = new EntityDeletionOrUpdateAdapter<Schedule>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row, so the other fields of the passed entity have no effect
        // on what gets deleted.
        return "DELETE FROM `train_schedule` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Schedule value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSchedule = new EntityDeletionOrUpdateAdapter<Schedule>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort just this statement and report an error,
        // rather than replacing or ignoring rows.
        return "UPDATE OR ABORT `train_schedule` SET `id` = ?,`train_no` = ?,`train_type` = ?,`time` = ?,`line_id` = ?,`station_id` = ?,`dest_station_id` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Schedule value) {
        // Parameters 1 to 8 use the same order and null handling as the insert adapter.
        stmt.bindLong(1, value.getId());
        if (value.getTrainNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTrainNo());
        }
        if (value.getTrainType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTrainType());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getLineId());
        stmt.bindLong(6, value.getStationId());
        stmt.bindLong(7, value.getDestStationId());
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
        // The ninth placeholder is the WHERE id, bound to the same id as the SET, so an update
        // never moves a row to another id.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause is given, so every schedule row is removed.
        final String _query = "DELETE FROM train_schedule";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Schedule table) {
    // The single insert runs in its own transaction so that it either commits fully or not at all.
    __database.beginTransaction();
    try {
      // Returns the row id that SQLite assigned to the inserted or replacing row.
      long _result = __insertionAdapterOfSchedule.insertAndReturnId(table);
      // This must come after the insert: if the insert throws, the flag is never set and
      // `endTransaction` rolls the work back.
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even on failure, so the transaction is always closed and any exception still reaches
      // the caller.
      __database.endTransaction();
    }
  }

  @Override
  public LiveData<List<TrainScheduleDetail>> getLiveSchedules(int stationId) {
    // The join on `train_station` through `dest_station_id` selects no station columns and only
    // drops rows whose destination has no station row. `station_id != dest_station_id` drops rows
    // that end at the queried station. The aliases must match the names read with
    // `getColumnIndexOrThrow` below.
    final String _sql = "SELECT ts.id, ts.train_no AS trainNo, ts.train_type as trainType, ts.time, ts.line_id AS lineId, ts.station_id AS stationId, ts.dest_station_id AS destStationId, tl.name as lineName  FROM train_schedule ts INNER JOIN train_station st ON ts.dest_station_id = st.id INNER JOIN train_line tl ON ts.line_id = tl.id WHERE station_id != dest_station_id AND station_id = ? ORDER BY ts.time ";
    // Acquired with one argument slot and bound once here; every recompute reuses this statement
    // with the same station id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stationId);
    return new ComputableLiveData<List<TrainScheduleDetail>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TrainScheduleDetail> compute() {
        // The observer is created lazily on the first compute and registered only once per
        // returned LiveData.
        if (_observer == null) {
          // Changes to any of the three tables the query reads cause a refresh.
          _observer = new InvalidationTracker.Observer("train_schedule","train_station","train_line") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale, so the next active observation reruns `compute` and emits a
              // new list.
              invalidate();
            }
          };
          // The tracker holds the observer only weakly, so the registration alone does not keep
          // this LiveData alive; the `_observer` field holds the strong reference.
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          // Each lookup throws `IllegalArgumentException` if the query's aliases are renamed
          // without updating these names.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTrainNo = _cursor.getColumnIndexOrThrow("trainNo");
          final int _cursorIndexOfTrainType = _cursor.getColumnIndexOrThrow("trainType");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfLineId = _cursor.getColumnIndexOrThrow("lineId");
          final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
          final int _cursorIndexOfDestStationId = _cursor.getColumnIndexOrThrow("destStationId");
          final int _cursorIndexOfLineName = _cursor.getColumnIndexOrThrow("lineName");
          // Sized from the row count so the list does not grow during the loop; no rows gives an
          // empty list, not null.
          final List<TrainScheduleDetail> _result = new ArrayList<TrainScheduleDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrainScheduleDetail _item;
            _item = new TrainScheduleDetail();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            // `train_no` lands in `krlNo`, and further down the line name from `train_line` lands
            // in `route`.
            _item.krlNo = _cursor.getString(_cursorIndexOfTrainNo);
            _item.type = _cursor.getString(_cursorIndexOfTrainType);
            _item.timeMinutes = _cursor.getInt(_cursorIndexOfTime);
            _item.lineId = _cursor.getInt(_cursorIndexOfLineId);
            _item.stationId = _cursor.getInt(_cursorIndexOfStationId);
            _item.destStationId = _cursor.getInt(_cursorIndexOfDestStationId);
            _item.route = _cursor.getString(_cursorIndexOfLineName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on both the normal path and the exception path; the statement
          // itself stays open for later recomputes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled statement back to `RoomSQLiteQuery` once this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<TrainScheduleDetail>> getLiveSchedulesByStation(int stationId, int startTime) {
    // `BETWEEN ? AND 1620` includes both ends: a `startTime` of 600 keeps times 600 through 1620,
    // and any start above 1620 yields an empty list.
    final String _sql = "SELECT ts.id, ts.train_no AS trainNo, ts.train_type as trainType, ts.time, ts.line_id AS lineId, ts.station_id AS stationId, ts.dest_station_id AS destStationId, tl.name as lineName  FROM train_schedule ts INNER JOIN train_station st ON ts.dest_station_id = st.id INNER JOIN train_line tl ON ts.line_id = tl.id WHERE station_id != dest_station_id AND station_id =? AND ts.time BETWEEN ? AND 1620 ORDER BY ts.time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stationId);
    _argIndex = 2;
    // The second placeholder is the lower time bound.
    _statement.bindLong(_argIndex, startTime);
    return new ComputableLiveData<List<TrainScheduleDetail>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TrainScheduleDetail> compute() {
        if (_observer == null) {
          // Watches the same three tables as `getLiveSchedules`, since the query joins the same
          // tables.
          _observer = new InvalidationTracker.Observer("train_schedule","train_station","train_line") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTrainNo = _cursor.getColumnIndexOrThrow("trainNo");
          final int _cursorIndexOfTrainType = _cursor.getColumnIndexOrThrow("trainType");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfLineId = _cursor.getColumnIndexOrThrow("lineId");
          final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
          final int _cursorIndexOfDestStationId = _cursor.getColumnIndexOrThrow("destStationId");
          final int _cursorIndexOfLineName = _cursor.getColumnIndexOrThrow("lineName");
          final List<TrainScheduleDetail> _result = new ArrayList<TrainScheduleDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrainScheduleDetail _item;
            _item = new TrainScheduleDetail();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.krlNo = _cursor.getString(_cursorIndexOfTrainNo);
            _item.type = _cursor.getString(_cursorIndexOfTrainType);
            // `time` is read as an int into `timeMinutes`, the same value the time filter compared
            // against.
            _item.timeMinutes = _cursor.getInt(_cursorIndexOfTime);
            _item.lineId = _cursor.getInt(_cursorIndexOfLineId);
            _item.stationId = _cursor.getInt(_cursorIndexOfStationId);
            _item.destStationId = _cursor.getInt(_cursorIndexOfDestStationId);
            _item.route = _cursor.getString(_cursorIndexOfLineName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<TrainScheduleDetail>> getLiveSchedulesByRange(int stationId, int startTime,
      int destStationId) {
    // Placeholder order is station, destination, start time, which differs from the order of the
    // method's parameters.
    final String _sql = "SELECT ts.id, ts.train_no AS trainNo, ts.train_type as trainType, ts.time, ts.line_id AS lineId, ts.station_id AS stationId, ts.dest_station_id AS destStationId, tl.name as lineName  FROM train_schedule ts INNER JOIN train_station st ON ts.dest_station_id = st.id INNER JOIN train_line tl ON ts.line_id = tl.id WHERE station_id != dest_station_id AND station_id = ? AND dest_station_id = ? AND ts.time BETWEEN ? AND 1620 ORDER BY ts.time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stationId);
    _argIndex = 2;
    // The destination goes into slot 2 and `startTime` into slot 3, to match the SQL rather than
    // the argument list; swapping them would filter on the wrong columns.
    _statement.bindLong(_argIndex, destStationId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTime);
    return new ComputableLiveData<List<TrainScheduleDetail>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TrainScheduleDetail> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("train_schedule","train_station","train_line") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTrainNo = _cursor.getColumnIndexOrThrow("trainNo");
          final int _cursorIndexOfTrainType = _cursor.getColumnIndexOrThrow("trainType");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfLineId = _cursor.getColumnIndexOrThrow("lineId");
          final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
          final int _cursorIndexOfDestStationId = _cursor.getColumnIndexOrThrow("destStationId");
          final int _cursorIndexOfLineName = _cursor.getColumnIndexOrThrow("lineName");
          // The mapping is the same as the other schedule queries, so all of them return
          // identically filled `TrainScheduleDetail` objects.
          final List<TrainScheduleDetail> _result = new ArrayList<TrainScheduleDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrainScheduleDetail _item;
            _item = new TrainScheduleDetail();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.krlNo = _cursor.getString(_cursorIndexOfTrainNo);
            _item.type = _cursor.getString(_cursorIndexOfTrainType);
            _item.timeMinutes = _cursor.getInt(_cursorIndexOfTime);
            _item.lineId = _cursor.getInt(_cursorIndexOfLineId);
            _item.stationId = _cursor.getInt(_cursorIndexOfStationId);
            _item.destStationId = _cursor.getInt(_cursorIndexOfDestStationId);
            _item.route = _cursor.getString(_cursorIndexOfLineName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<StationEntry>> getLiveConnections(String trainNo, String trainType,
      int lineId) {
    // Lists every stop of one train, identified by number, type and line, together with the name
    // of the stop's `station_id`, in time order.
    final String _sql = "SELECT sc.id, sc.time, st.name AS stationName  FROM train_schedule sc INNER JOIN train_station st ON sc.station_id=st.id WHERE train_no=? AND train_type=? AND line_id=? ORDER BY time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null number binds NULL, and `train_no = NULL` is never true in SQL, so a null argument
    // gives an empty list; the same holds for `trainType`.
    if (trainNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trainNo);
    }
    _argIndex = 2;
    if (trainType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trainType);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, lineId);
    return new ComputableLiveData<List<StationEntry>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StationEntry> compute() {
        if (_observer == null) {
          // Only two tables are watched because this query does not read `train_line`.
          _observer = new InvalidationTracker.Observer("train_schedule","train_station") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("stationName");
          final List<StationEntry> _result = new ArrayList<StationEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationEntry _item;
            // Each row carries only the schedule id, its time and the station name.
            _item = new StationEntry();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.time = _cursor.getInt(_cursorIndexOfTime);
            _item.name = _cursor.getString(_cursorIndexOfStationName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<FareRow> getLiveFareRow(int id) {
    // Joins the schedule row with its own station and line names; with several matches, ordering
    // by station name decides which row comes first.
    final String _sql = "SELECT sc.id AS id, sc.train_no AS trainNo, sc.train_type AS trainType, st.name AS stationName, sc.line_id AS lineId, tl.name AS lineName FROM train_schedule sc INNER JOIN train_station st ON sc.station_id = st.id INNER JOIN train_line tl ON sc.line_id = tl.id WHERE sc.id=? ORDER BY st.name ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<FareRow>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected FareRow compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("train_schedule","train_station","train_line") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTrainNo = _cursor.getColumnIndexOrThrow("trainNo");
          final int _cursorIndexOfTrainType = _cursor.getColumnIndexOrThrow("trainType");
          final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("stationName");
          final int _cursorIndexOfLineId = _cursor.getColumnIndexOrThrow("lineId");
          final int _cursorIndexOfLineName = _cursor.getColumnIndexOrThrow("lineName");
          final FareRow _result;
          // Only the first row is read; the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new FareRow();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.trainNo = _cursor.getString(_cursorIndexOfTrainNo);
            _result.trainType = _cursor.getString(_cursorIndexOfTrainType);
            _result.stationName = _cursor.getString(_cursorIndexOfStationName);
            _result.lineId = _cursor.getInt(_cursorIndexOfLineId);
            _result.lineName = _cursor.getString(_cursorIndexOfLineName);
          } else {
            // No schedule row with this id, or one whose station or line row is missing, makes the
            // LiveData emit null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<TrainScheduleDetail>> getLiveSchedulesByPair(int sourceId,
      int destinationId) {
    // The same query as `getLiveSchedulesByRange` but without a time window, so the whole day's
    // trains between the two stations are returned.
    final String _sql = "SELECT ts.id, ts.train_no AS trainNo, ts.train_type as trainType, ts.time, ts.line_id AS lineId, ts.station_id AS stationId, ts.dest_station_id AS destStationId, tl.name as lineName  FROM train_schedule ts INNER JOIN train_station st ON ts.dest_station_id = st.id INNER JOIN train_line tl ON ts.line_id = tl.id WHERE station_id != dest_station_id AND station_id = ? AND dest_station_id = ? ORDER BY ts.time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, destinationId);
    return new ComputableLiveData<List<TrainScheduleDetail>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TrainScheduleDetail> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("train_schedule","train_station","train_line") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTrainNo = _cursor.getColumnIndexOrThrow("trainNo");
          final int _cursorIndexOfTrainType = _cursor.getColumnIndexOrThrow("trainType");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfLineId = _cursor.getColumnIndexOrThrow("lineId");
          final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
          final int _cursorIndexOfDestStationId = _cursor.getColumnIndexOrThrow("destStationId");
          final int _cursorIndexOfLineName = _cursor.getColumnIndexOrThrow("lineName");
          final List<TrainScheduleDetail> _result = new ArrayList<TrainScheduleDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrainScheduleDetail _item;
            _item = new TrainScheduleDetail();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.krlNo = _cursor.getString(_cursorIndexOfTrainNo);
            _item.type = _cursor.getString(_cursorIndexOfTrainType);
            _item.timeMinutes = _cursor.getInt(_cursorIndexOfTime);
            _item.lineId = _cursor.getInt(_cursorIndexOfLineId);
            _item.stationId = _cursor.getInt(_cursorIndexOfStationId);
            _item.destStationId = _cursor.getInt(_cursorIndexOfDestStationId);
            // As in the other schedule queries, the line name fills `route`.
            _item.route = _cursor.getString(_cursorIndexOfLineName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Each returned LiveData owns its own pooled statement and releases it here.
        _statement.release();
      }
    }.getLiveData();
  }
}
