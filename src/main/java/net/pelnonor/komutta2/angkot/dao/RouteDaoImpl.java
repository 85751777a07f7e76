/*
 * Implements the route DAO on a RoomDatabase for the angkot_route table, which links each node to
 * a trayek id with a direction, map order and type. The constructor prepares insert, delete and
 * update adapters and a delete-all statement, and insert runs inside a transaction. findRoutes
 * joins route rows to their nodes on the calling thread, without LiveData. It maps each row
 * straight onto the public fields of a RouteStop.
 */
package net.pelnonor.komutta2.angkot.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta2.angkot.data.AngkotRoute2;
import net.pelnonor.komutta2.busway.data.db.RouteStop;

public class RouteDaoImpl extends RouteDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfAngkotRoute2;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAngkotRoute2;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAngkotRoute2;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  public RouteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAngkotRoute2 = new EntityInsertionAdapter<AngkotRoute2>(__db) {
      @Override
      public String createQuery() {
        // As in the node table, nullif stores an id of 0 as NULL instead of 0, and OR REPLACE
        // overwrites a row whose key conflicts.
        return "INSERT OR REPLACE INTO `angkot_route`(`id`,`trayek_id`,`node_id`,`direction`,`map_order`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute2 value) {
        // Indexes follow the column list: id, trayek_id, node_id, direction, map_order, type.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTrayekId());
        stmt.bindLong(3, value.getNodeId());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getMapOrder());
        stmt.bindLong(6, value.getType());
      }
    };
    this.__deletionAdapterOfAngkotRoute2 = new EntityDeletionOrUpdateAdapter<AngkotRoute2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `angkot_route` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute2 value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAngkotRoute2 = new EntityDeletionOrUpdateAdapter<AngkotRoute2>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `angkot_route` SET `id` = ?,`trayek_id` = ?,`node_id` = ?,`direction` = ?,`map_order` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AngkotRoute2 value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTrayekId());
        stmt.bindLong(3, value.getNodeId());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getMapOrder());
        stmt.bindLong(6, value.getType());
        // Parameter 7 fills WHERE id with the same id as the SET clause, so a row keeps its key.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM angkot_route";
        return _query;
      }
    };
  }

  @Override
  public long insert(AngkotRoute2 entity) {
    // If insertAndReturnId throws, the transaction is not marked successful and endTransaction
    // rolls it back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAngkotRoute2.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RouteStop> findRoutes(long trayekId, int direction) {
    // The aliases must match the column names read below. Here lat comes from latitude and lng
    // from longitude, both read as strings.
    final String _sql = "SELECT ar.id AS routeId, ar.type AS rType, an.id AS nodeId, an.name AS nodeName, an.latitude AS lat, an.longitude AS lng, an.d_type AS dType, ar.direction AS direction, ar.map_order AS mapOrder  FROM angkot_route AS ar INNER JOIN  angkot_node AS an ON an.id = ar.node_id WHERE ar.trayek_id= ? AND ar.direction = ? ";
    // Two arguments are bound by index: trayekId 12 and direction 1 become ar.trayek_id = 12 AND
    // ar.direction = 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trayekId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, direction);
    // The query has no ORDER BY, so rows are not guaranteed to come in map order; each RouteStop
    // keeps its mapOrder.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails if an alias in the SQL is renamed without updating these
      // lookups.
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfRType = _cursor.getColumnIndexOrThrow("rType");
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("nodeId");
      final int _cursorIndexOfNodeName = _cursor.getColumnIndexOrThrow("nodeName");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfDType = _cursor.getColumnIndexOrThrow("dType");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfMapOrder = _cursor.getColumnIndexOrThrow("mapOrder");
      // An unmatched trayek or direction yields an empty list, never null.
      final List<RouteStop> _result = new ArrayList<RouteStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteStop _item;
        _item = new RouteStop();
        _item.id = _cursor.getInt(_cursorIndexOfRouteId);
        _item.type = _cursor.getInt(_cursorIndexOfRType);
        _item.nodeId = _cursor.getInt(_cursorIndexOfNodeId);
        _item.nodeName = _cursor.getString(_cursorIndexOfNodeName);
        _item.latitude = _cursor.getString(_cursorIndexOfLat);
        _item.longitude = _cursor.getString(_cursorIndexOfLng);
        _item.dType = _cursor.getInt(_cursorIndexOfDType);
        _item.direction = _cursor.getInt(_cursorIndexOfDirection);
        _item.mapOrder = _cursor.getInt(_cursorIndexOfMapOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here, not in finalize, because the statement serves this single call and then
      // goes back to the pool.
      _statement.release();
    }
  }
}
