/*
 * Stores StopItem objects as rows of the bw_corridor table and reads them back, through a single
 * RoomDatabase given to the constructor. Inserts go through a reusable insertion statement inside
 * a transaction. One-shot reads acquire a RoomSQLiteQuery, bind its arguments, walk the Cursor,
 * copy each column into a new StopItem through its setters, and then release the query. The watch
 * methods bind their query once and wrap it in a ComputableLiveData. That object registers an
 * observer on bw_corridor, so every change to the table re-runs the same bound query and pushes a
 * fresh result to the LiveData.
 */
package net.pelnonor.komutta2.busway.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import net.pelnonor.komutta2.busway.model.StopItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Gives NodeDao's overridden methods their SQL, all against bw_corridor apart from the join in
 * getNodesByNameAndTypes. Every statement and query is bound to the database passed in, so an
 * instance works only with that database.
 */
public class CorridorDaoImpl extends NodeDao {
  /**
   * Runs every query, supplies the transaction calls used by insert, and supplies the invalidation
   * tracker that the watch methods subscribe to.
   */
  private final RoomDatabase database;

  /**
   * Holds one insert statement that is compiled once and reused on each call, binding a StopItem's
   * eight fields in column order.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Holds a delete statement keyed only by id; the other fields of the StopItem passed in play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  /**
   * Holds an update statement that rewrites all eight columns of the row whose id equals the
   * item's id.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Holds a delete statement with no WHERE clause and no arguments, so running it empties
   * bw_corridor.
   */
  private final SharedSQLiteStatement deleteAllAdapter;

  /**
   * Only builds the four reusable statements around the given database, and no SQL runs here.
   */
  public CorridorDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<StopItem>(database) {
      @Override
      public String createQuery() {
        // With nullif(?, 0), an item whose id is 0 is written with a NULL id, while any other id
        // such as 42 is written as given. OR REPLACE then makes a row that clashes on a unique
        // constraint, for example an existing id 42, be removed and replaced rather than failing
        // the insert.
        return "INSERT OR REPLACE INTO `bw_corridor`(`id`,`name`,`color`,`label`,`info`,`op_days`,`op_hours`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopItem value) {
        // Positions 1 to 8 must follow the column list in createQuery exactly. Each nullable
        // string goes through bindNull, because Android's statements reject bindString with a null
        // value.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLabel());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInfo());
        }
        if (value.getOpDays() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOpDays());
        }
        if (value.getOpHours() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpHours());
        }
        // type is read as a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(8, value.getType());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StopItem>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bw_corridor` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopItem value) {
        // The single placeholder is the WHERE id, so deleting an item with id 7 removes only the
        // row whose id is 7.
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<StopItem>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation end this statement with an exception and undo what
        // the statement changed.
        return "UPDATE OR ABORT `bw_corridor` SET `id` = ?,`name` = ?,`color` = ?,`label` = ?,`info` = ?,`op_days` = ?,`op_hours` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopItem value) {
        // Position 1 writes id and position 9 selects the row, and both come from getId, so the id
        // itself never changes. For an item with id 7 this runs SET id = 7, … WHERE id = 7, which
        // updates nothing if no row has id 7.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLabel());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInfo());
        }
        if (value.getOpDays() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOpDays());
        }
        if (value.getOpHours() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpHours());
        }
        stmt.bindLong(8, value.getType());
        // The ninth binding is the WHERE id and must stay last to match the SQL.
        stmt.bindLong(9, value.getId());
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row of the table in one statement.
        return "DELETE FROM bw_corridor";
      }
    };
  }

  @Override
  public long insert(StopItem hack) {
    // endTransaction() sits in the finally block, so it is reached even when the insert throws. setTransactionSuccessful() is reached
    // only when the insert returns normally.
    database.beginTransaction();
    try {
      // Returns the row id SQLite assigned to the new row, which is the new id when hack had id 0.
      long result = insertionAdapter.insertAndReturnId(hack);
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<StopItem> watchNodeById(long id) {
    // The query is bound here, outside compute(), so every recompute reads the same id without
    // binding it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_corridor WHERE id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<StopItem>() {
      // Kept in a field because addWeakObserver holds only a weak reference. Without this field
      // the observer could be collected, and table changes would stop reaching this LiveData.
      private InvalidationTracker.Observer _observer;

      @Override
      protected StopItem compute() {
        // The null check keeps one observer per returned LiveData, however often compute() recomputes
        // the value.
        if (_observer == null) {
          // re-run the query whenever bw_corridor changes
          _observer = new InvalidationTracker.Observer("bw_corridor") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the current value stale so that compute() runs again and the LiveData
              // receives the fresh row.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The observer is registered before the query runs, so a change that lands during this
        // read still triggers another compute.
        final Cursor _cursor = database.query(_statement);
        try {
          // Column positions are looked up by name once per cursor. getColumnIndexOrThrow throws
          // IllegalArgumentException if the SELECT * result lacks any of these eight columns.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
          final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
          final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final StopItem _result;
          // moveToFirst() is false when no row has this id; the LiveData then emits null instead
          // of a StopItem.
          if(_cursor.moveToFirst()) {
            _result = new StopItem();
            final int _tmpId;
            // The id is read with getInt into an int, and type is read the same way below.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _result.setColor(_tmpColor);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _result.setLabel(_tmpLabel);
            final String _tmpInfo;
            _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
            _result.setInfo(_tmpInfo);
            final String _tmpOpDays;
            _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
            _result.setOpDays(_tmpOpDays);
            final String _tmpOpHours;
            _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
            _result.setOpHours(_tmpOpHours);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the bound statement must stay usable for the
          // next recompute.
          _cursor.close();
        }
      }

      // The statement is bound once and run again on every recompute, so release() is called only when
      // this object is finalized. The one-shot queries instead call it in their finally block
      // right after reading.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<StopItem> getNodesByCorridor(int type) {
    // Matches type exactly; for example, type 3 returns every row whose type column is 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_corridor WHERE type = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
      final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // getCount() presizes the list, and when nothing matches the method returns an empty list,
      // never null.
      final List<StopItem> _result = new ArrayList<StopItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext() visits each row exactly once.
      while(_cursor.moveToNext()) {
        final StopItem _item;
        _item = new StopItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(_tmpLabel);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final String _tmpOpDays;
        _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
        _item.setOpDays(_tmpOpDays);
        final String _tmpOpHours;
        _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
        _item.setOpHours(_tmpOpHours);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor is closed, returning it to Room's pool, so
      // _statement must not be used after this point.
      _statement.release();
    }
  }

  @Override
  public List<StopItem> getNodesByNameAndTypes(String stopName, Integer[] types) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins corridor to route on corridor_id and route to node on node_id, so a corridor is
    // returned when any of its route rows points at a node with the given name.
    _stringBuilder.append("SELECT bwc.* FROM bw_corridor bwc INNER JOIN bw_route bwr ON bwc.id = bwr.corridor_id INNER JOIN bw_node bwn ");
    _stringBuilder.append(" ON bwr.node_id = bwn.id ");
    _stringBuilder.append(" WHERE bwc.type IN (");
    final int _inputSize = types.length;
    // Writes one comma-separated ? per element of types. An array of three gives "IN (?,?,?)", and
    // an empty array gives "IN ()".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND bwn.name=");
    _stringBuilder.append("?");
    // Collapses the joined rows to one per corridor name, so a corridor reached through several
    // matching route rows appears once. In SQLite, the other bwc columns of each group come from
    // one of its rows, and which one is not fixed.
    _stringBuilder.append(" GROUP BY bwc.name");
    final String _sql = _stringBuilder.toString();
    // one placeholder per type plus the trailing name
    final int _argCount = _inputSize + 1;
    // With types {1, 2, 5} the query has four placeholders: the types are bound at 1 to 3 and the
    // name at 4.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : types) {
      // A null element is bound as NULL, and type IN (NULL) is never true, so that element adds no
      // rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The name always goes to the last placeholder, which is _argCount and equals _argIndex after
    // the loop.
    if (stopName == null) {
      // bwn.name = NULL is never true in SQL, so a null stopName yields an empty list.
      _statement.bindNull(_argCount);
    } else {
      _statement.bindString(_argCount, stopName);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // bwc.* exposes the corridor columns under their plain names, so the same lookups by name
      // work here as in the single-table queries.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
      final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<StopItem> _result = new ArrayList<StopItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StopItem _item_1;
        _item_1 = new StopItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item_1.setColor(_tmpColor);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item_1.setLabel(_tmpLabel);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item_1.setInfo(_tmpInfo);
        final String _tmpOpDays;
        _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
        _item_1.setOpDays(_tmpOpDays);
        final String _tmpOpHours;
        _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
        _item_1.setOpHours(_tmpOpHours);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item_1.setType(_tmpType);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StopItem getNodeByName(String stopName) {
    // A null stopName binds NULL, and name = NULL matches no row, so the method then returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_corridor WHERE name = ?", 1);
    int _argIndex = 1;
    if (stopName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stopName);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
      final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
      final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final StopItem _result;
      // Only the first matching row is read. Without an ORDER BY clause, which of several rows
      // with the same name comes first is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new StopItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _result.setLabel(_tmpLabel);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _result.setInfo(_tmpInfo);
        final String _tmpOpDays;
        _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
        _result.setOpDays(_tmpOpDays);
        final String _tmpOpHours;
        _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
        _result.setOpHours(_tmpOpHours);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<StopItem>> watchNodesByCorridor(int type) {
    // Works like watchNodeById, but returns every row of the given type. When no row matches, the
    // LiveData emits an empty list instead of null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_corridor WHERE type = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    return new ComputableLiveData<List<StopItem>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StopItem> compute() {
        if (_observer == null) {
          // As in watchNodeById, the observer is created once, the field keeps it strongly
          // reachable, and any change to bw_corridor re-runs this query.
          _observer = new InvalidationTracker.Observer("bw_corridor") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
          final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
          final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // The list is rebuilt from scratch on each recompute, so each emission is a new list.
          final List<StopItem> _result = new ArrayList<StopItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StopItem _item;
            _item = new StopItem();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _item.setColor(_tmpColor);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _item.setLabel(_tmpLabel);
            final String _tmpInfo;
            _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
            _item.setInfo(_tmpInfo);
            final String _tmpOpDays;
            _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
            _item.setOpDays(_tmpOpDays);
            final String _tmpOpHours;
            _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
            _item.setOpHours(_tmpOpHours);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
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
  public String getColorByName(String name) {
    // Returns the color column of the first row whose name matches, or null when none does. getString(0) reads that single selected column.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT color FROM bw_corridor WHERE name = ?", 1);
    int _argIndex = 1;
    // With a null name, the WHERE clause name = NULL matches nothing, and the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<StopItem>> watchNodesByType(int type) {
    // Uses != rather than =, so the result is every row whose type differs from the argument. For
    // example, type 2 returns the rows whose type is 1, 3 or any other value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bw_corridor WHERE type != ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    return new ComputableLiveData<List<StopItem>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StopItem> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("bw_corridor") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Any write to bw_corridor re-runs the query, including writes to rows whose type equals
          // the excluded value.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("info");
          final int _cursorIndexOfOpDays = _cursor.getColumnIndexOrThrow("op_days");
          final int _cursorIndexOfOpHours = _cursor.getColumnIndexOrThrow("op_hours");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final List<StopItem> _result = new ArrayList<StopItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StopItem _item;
            _item = new StopItem();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _item.setColor(_tmpColor);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _item.setLabel(_tmpLabel);
            final String _tmpInfo;
            _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
            _item.setInfo(_tmpInfo);
            final String _tmpOpDays;
            _tmpOpDays = _cursor.getString(_cursorIndexOfOpDays);
            _item.setOpDays(_tmpOpDays);
            final String _tmpOpHours;
            _tmpOpHours = _cursor.getString(_cursorIndexOfOpHours);
            _item.setOpHours(_tmpOpHours);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor closes here, and the statement is released in finalize(), as in the
          // other watch methods.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
