/*
 * Implements BusRouteDao with Room over bw_route, joined with bw_node and bw_corridor for reads.
 * The constructor builds insert, delete, update and delete-all statement holders bound to one
 * RoomDatabase, and insert runs the insertion statement inside a transaction. The two
 * getRouteNames overloads return LiveData from ComputableLiveData, which re-runs its bound query
 * whenever the InvalidationTracker reports a write to the joined tables. The other reads run once
 * and map cursor columns into RouteStop, TripRecord, RouteStats or StopRecord objects. One-shot
 * queries release their pooled statement in finally, while the LiveData queries keep theirs until
 * the holder is finalized.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import net.pelnonor.komutta2.busway.model.RouteStats;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.busway.data.db.StopRecord;
import net.pelnonor.komutta2.busway.data.db.TripRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class RouteDaoImpl extends BusRouteDao {
  /**
   * Every statement holder, query and invalidation observer in this class goes through this one
   * database.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfRouteStats;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRouteStats;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRouteStats;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RouteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteStats = new EntityInsertionAdapter<RouteStats>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps id 0 to NULL so SQLite picks a new rowid. A non-zero id such as 12
        // replaces the existing row 12 under INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `bw_route`(`id`,`corridor_id`,`node_id`,`direction`,`map_order`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteStats value) {
        // The bind positions 1 to 6 follow the column order in createQuery, so adding or
        // reordering a column means renumbering here.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCorridorId());
        stmt.bindLong(3, value.getNodeId());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getMapOrder());
        stmt.bindLong(6, value.getType());
      }
    };
    this.__deletionAdapterOfRouteStats = new EntityDeletionOrUpdateAdapter<RouteStats>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bw_route` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteStats value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRouteStats = new EntityDeletionOrUpdateAdapter<RouteStats>(__db) {
      @Override
      public String createQuery() {
        // Position 7 repeats the id for the WHERE clause, so the update targets the row whose id
        // the object already carries.
        return "UPDATE OR ABORT `bw_route` SET `id` = ?,`corridor_id` = ?,`node_id` = ?,`direction` = ?,`map_order` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteStats value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCorridorId());
        stmt.bindLong(3, value.getNodeId());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getMapOrder());
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bw_route";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RouteStats t) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back. On success the new or replaced row's id is returned.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRouteStats.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<String>> getRouteNames(final int corr_id, final int stype) {
    // The query is acquired and bound once, when the LiveData is built, and then reused on every
    // recompute. It returns the distinct names of nodes on corridor corr_id whose d_type differs
    // from stype, ordered by map_order.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT DISTINCT(bwn.name) FROM bw_node AS bwn INNER JOIN bw_route AS bwr ON bwn.id = bwr.node_id WHERE bwr.corridor_id =? AND bwn.d_type !=? ORDER BY bwr.map_order", 2);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, corr_id);
    _argIndex = 2;
    _sql.bindLong(_argIndex, stype);
    return new ComputableLiveData<List<String>>() {
      // The observer is created on the first compute and registered only weakly with the tracker.
      // This field holds the strong reference that keeps it alive as long as this holder exists.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<String> compute() {
        if (_observer == null) {
          // A write to either bw_node or bw_route calls invalidate, which schedules compute again
          // with the same bound arguments.
          _observer = new InvalidationTracker.Observer("bw_node", "bw_route") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          // An empty cursor gives an empty list, never null.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query must outlive every recompute, so it is returned to the pool only when
      // this holder is garbage-collected.
      @Override
      protected void finalize() {
        _sql.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<String>> getRouteNames(final Integer[] routeTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is built per call because its placeholder count depends on the array length. For
    // example, {1, 3} becomes "IN (?,?)" with 1 bound at index 1 and 3 at index 2. An empty array
    // yields "IN ()", which SQLite treats as matching nothing, and a null array throws at length.
    _stringBuilder.append("SELECT DISTINCT(bwn.name) FROM bw_route bwr INNER JOIN bw_node bwn ON bwr.node_id = bwn.id WHERE ");
    _stringBuilder.append("bwr.type");
    _stringBuilder.append(" IN (");
    final int _inputSize = routeTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : routeTypes) {
      // A null element binds NULL, and type IN (NULL) matches no row, so null entries add nothing
      // to the result.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // This overload has no ORDER BY, so the order of the returned names is up to SQLite.
    return new ComputableLiveData<List<String>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<String> compute() {
        if (_observer == null) {
          // The same tables are watched as in the other overload, so a write to either one re-runs
          // this query.
          _observer = new InvalidationTracker.Observer("bw_route", "bw_node") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_stmt);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item_1;
            _item_1 = _cursor.getString(0);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _stmt.release();
      }
    }.getLiveData();
  }

  @Override
  public List<RouteStop> getStops(final long id, final int dir) {
    // The query returns stops of one corridor and one direction in ascending map_order. The ORDER
    // BY on direction has no effect because WHERE fixes direction. The column aliases must match
    // the names looked up below.
    final String _sql = "SELECT bwr.id AS routeId, bwr.type AS rType, bwn.id AS nodeId, bwn.name AS nodeName, bwn.latitude AS lat, bwn.longitude AS lng, bwn.d_type AS dType, bwr.direction AS direction, bwr.map_order AS mapOrder  FROM bw_node AS bwn INNER JOIN bw_route AS bwr ON bwn.id = bwr.node_id WHERE bwr.corridor_id = ? AND bwr.direction = ? ORDER BY bwr.direction DESC, bwr.map_order ASC";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dir);
    final Cursor _cursor = __db.query(_stmt);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when an alias is missing, so
      // renaming an alias in the SQL also needs a change here.
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfRouteType = _cursor.getColumnIndexOrThrow("rType");
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("nodeId");
      final int _cursorIndexOfNodeName = _cursor.getColumnIndexOrThrow("nodeName");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("dType");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfMapOrder = _cursor.getColumnIndexOrThrow("mapOrder");
      final List<RouteStop> _result = new ArrayList<RouteStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteStop _item;
        _item = new RouteStop();
        final int _tmpRouteId;
        // id holds the bw_route row id, while nodeId holds the bw_node id of the stop.
        _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        _item.id = _tmpRouteId;
        final int _tmpRouteType;
        _tmpRouteType = _cursor.getInt(_cursorIndexOfRouteType);
        _item.type = _tmpRouteType;
        final int _tmpNodeId;
        _tmpNodeId = _cursor.getInt(_cursorIndexOfNodeId);
        _item.nodeId = _tmpNodeId;
        final String _tmpNodeName;
        _tmpNodeName = _cursor.getString(_cursorIndexOfNodeName);
        _item.nodeName = _tmpNodeName;
        final String _tmpLatitude;
        // Latitude and longitude are read as text with getString, and SQLite converts numeric
        // storage to its string form.
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.latitude = _tmpLatitude;
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.longitude = _tmpLongitude;
        final int _tmpNodeType;
        _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
        _item.dType = _tmpNodeType;
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _item.direction = _tmpDirection;
        final int _tmpMapOrder;
        _tmpMapOrder = _cursor.getInt(_cursorIndexOfMapOrder);
        _item.mapOrder = _tmpMapOrder;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public List<String> getNames(final Integer corr_id, final Integer mapOrder1,
      final Integer mapOrder2) {
    // The query returns stop names on one corridor whose map_order lies within both bounds
    // inclusive. For example, bounds 2 and 5 give the stops at orders 2, 3, 4 and 5. There is no
    // direction filter, so rows from every direction in that range are included, and there is no
    // ORDER BY. A null argument binds NULL, which makes every comparison false and the list empty.
    final String _sql = "SELECT bwn.name FROM bw_route bwr INNER JOIN bw_node bwn ON bwr.node_id = bwn.id WHERE corridor_id = ? AND map_order >= ? AND map_order <= ? ";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (corr_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, corr_id);
    }
    _argIndex = 2;
    if (mapOrder1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, mapOrder1);
    }
    _argIndex = 3;
    if (mapOrder2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, mapOrder2);
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public List<TripRecord> getSegments(final Integer node_id_start, final Integer node_id_end,
      final Integer[] stypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // bw_route is joined with itself on corridor: bwr1 is the start node's row and bwr2 the end
    // node's row. A pair qualifies only in the same direction and only when start precedes end.
    // For example, start at order 3 and end at order 7 on corridor 2 gives one row (2, 3, 7, …),
    // while the reverse order gives none. bw_corridor supplies the name, hours and days, and
    // filters on corridor type.
    _stringBuilder.append("SELECT bwr1.corridor_id AS corridorId, bwr1.map_order AS mapOrder1, bwr2.map_order AS mapOrder2, bwc.name AS corridorName, bwc.op_hours AS opHours, bwc.op_days AS opDays FROM bw_route bwr1 INNER JOIN bw_corridor bwc ON bwc.id = bwr1.corridor_id INNER JOIN bw_route bwr2 ON bwr1.corridor_id = bwr2.corridor_id WHERE bwr1.node_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND bwr2.node_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND bwr1.map_order < bwr2.map_order AND bwr1.direction = bwr2.direction AND bwc.type IN (");
    final int _inputSize = stypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    // The two node ids take positions 1 and 2, and the type placeholders follow from 3. For
    // example, stypes {1, 2} gives an argCount of 4.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (node_id_start == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, node_id_start);
    }
    _argIndex = 2;
    if (node_id_end == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, node_id_end);
    }
    _argIndex = 3;
    for (Integer _item : stypes) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _cursorIndexOfCorridorId = _cursor.getColumnIndexOrThrow("corridorId");
      final int _cursorIndexOfMapOrder1 = _cursor.getColumnIndexOrThrow("mapOrder1");
      final int _cursorIndexOfMapOrder2 = _cursor.getColumnIndexOrThrow("mapOrder2");
      final int _cursorIndexOfCorridorName = _cursor.getColumnIndexOrThrow("corridorName");
      final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("opHours");
      final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("opDays");
      // One TripRecord is added per qualifying pair of rows. An empty stypes array leaves "IN ()",
      // so the list comes back empty.
      final List<TripRecord> _result = new ArrayList<TripRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TripRecord _item_1;
        _item_1 = new TripRecord();
        final long _tmpCorridorId;
        // corridorId is read as a long, while both map orders are read as ints.
        _tmpCorridorId = _cursor.getLong(_cursorIndexOfCorridorId);
        _item_1.corridorId = _tmpCorridorId;
        final int _tmpMapOrder1;
        _tmpMapOrder1 = _cursor.getInt(_cursorIndexOfMapOrder1);
        _item_1.mapOrder1 = _tmpMapOrder1;
        final int _tmpMapOrder2;
        _tmpMapOrder2 = _cursor.getInt(_cursorIndexOfMapOrder2);
        _item_1.mapOrder2 = _tmpMapOrder2;
        final String _tmpCorridorName;
        _tmpCorridorName = _cursor.getString(_cursorIndexOfCorridorName);
        _item_1.corridorName = _tmpCorridorName;
        final String _tmpOpHours;
        _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
        _item_1.opHours = _tmpOpHours;
        final String _tmpOpDays;
        _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
        _item_1.opDays = _tmpOpDays;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public RouteStats getRoute(final long id) {
    // A node can appear in several bw_route rows, one per corridor and direction. Only the first
    // row SQLite returns is mapped, and null is returned when there is none.
    final String _sql = "SELECT * FROM bw_route WHERE node_id = ?";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_stmt);
    try {
      // SELECT * exposes the table's own column names, so these lookups use the schema names
      // rather than aliases.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCorridorId = _cursor.getColumnIndexOrThrow("corridor_id");
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("node_id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfMapOrder = _cursor.getColumnIndexOrThrow("map_order");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final RouteStats _result;
      if (_cursor.moveToFirst()) {
        _result = new RouteStats();
        // Whatever the temporaries are called, each one carries the column read on its own line
        // into the matching setter, from id through type.
        final int _tmpWeekdayTrips;
        _tmpWeekdayTrips = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpWeekdayTrips);
        final int _tmpSaturdayTrips;
        _tmpSaturdayTrips = _cursor.getInt(_cursorIndexOfCorridorId);
        _result.setCorridorId(_tmpSaturdayTrips);
        final int _tmpSundayTrips;
        _tmpSundayTrips = _cursor.getInt(_cursorIndexOfNodeId);
        _result.setNodeId(_tmpSundayTrips);
        final int _tmpDelayMinutes;
        _tmpDelayMinutes = _cursor.getInt(_cursorIndexOfDirection);
        _result.setDirection(_tmpDelayMinutes);
        final int _tmpFrequency;
        _tmpFrequency = _cursor.getInt(_cursorIndexOfMapOrder);
        _result.setMapOrder(_tmpFrequency);
        final int _tmpCapacity;
        _tmpCapacity = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpCapacity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public List<String> getNamesByIds(final Integer[] routeTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One-shot form of getRouteNames(Integer[]) with the same IN-list rules: an empty array gives an
    // empty list, and null elements match nothing.
    _stringBuilder.append("SELECT DISTINCT(bwn.name) FROM bw_route bwr INNER JOIN bw_node bwn ON bwr.node_id = bwn.id WHERE ");
    _stringBuilder.append("bwr.type");
    _stringBuilder.append(" IN (");
    final int _inputSize = routeTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : routeTypes) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query runs once, with no observer, so later writes to bw_route or bw_node are not
    // reflected in the returned list.
    final Cursor _cursor = __db.query(_stmt);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public StopRecord getRouteSummary(final long node_id) {
    // GROUP BY bwc.id yields one row per corridor that serves the node. routeType is a bare
    // column, so SQLite takes it from one row of each group. Only the first group is mapped, and
    // without ORDER BY which corridor comes first is not fixed.
    final String _sql = "SELECT bwc.name AS corridorName, bwc.color AS color, bwr.type AS routeType FROM bw_route bwr INNER JOIN bw_corridor bwc ON bwr.corridor_id = bwc.id WHERE node_id =? GROUP BY bwc.id ";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, node_id);
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _cursorIndexOfCorridorName = _cursor.getColumnIndexOrThrow("corridorName");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfRouteType = _cursor.getColumnIndexOrThrow("routeType");
      final StopRecord _result;
      // null is returned when the node has no route rows.
      if (_cursor.moveToFirst()) {
        _result = new StopRecord();
        final String _tmpCorridorName;
        _tmpCorridorName = _cursor.getString(_cursorIndexOfCorridorName);
        _result.corridorName = _tmpCorridorName;
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.color = _tmpColor;
        final int _tmpRouteType;
        _tmpRouteType = _cursor.getInt(_cursorIndexOfRouteType);
        _result.routeType = _tmpRouteType;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}
