/*
 * Maintains the train_line_station table, which links lines to stations with a map order and a
 * type, and reads a line's stations back as LineStation objects. The constructor builds insert,
 * delete and update adapters plus a delete-all statement once. insert wraps the insertion adapter
 * in a transaction. findStationsByLine joins each link row with its train_station row and maps
 * every result row in order.
 */
package net.pelnonor.komutta2.train.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta2.train.station.model.LineStationEntry;
import net.pelnonor.komutta2.train.fare.model.LineStation;

@SuppressWarnings("unchecked")
public class LineStationDaoImpl extends LineStationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<LineStationEntry> __insertionAdapterOfLineStationEntry;
    private final EntityDeletionOrUpdateAdapter<LineStationEntry> __deletionAdapterOfLineStationEntry;
    private final EntityDeletionOrUpdateAdapter<LineStationEntry> __updateAdapterOfLineStationEntry;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LineStationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLineStationEntry = new EntityInsertionAdapter<LineStationEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so SQLite picks a new id; a nonzero id that
                // already exists replaces that link row.
                return "INSERT OR REPLACE INTO `train_line_station`(`id`,`line_id`,`station_id`,`map_order`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LineStationEntry value) {
                // Every column is bound as a long, so no null branches are needed here, unlike the
                // string columns of the fare and line tables.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getLineId());
                stmt.bindLong(3, value.getStationId());
                stmt.bindLong(4, value.getMapOrder());
                stmt.bindLong(5, value.getType());
            }
        };
        this.__deletionAdapterOfLineStationEntry = new EntityDeletionOrUpdateAdapter<LineStationEntry>(__db) {
            @Override
            public String createQuery() {
                // Removes a link by its id only; its line and station ids play no part.
                return "DELETE FROM `train_line_station` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LineStationEntry value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfLineStationEntry = new EntityDeletionOrUpdateAdapter<LineStationEntry>(__db) {
            @Override
            public String createQuery() {
                // The sixth argument repeats the id for the WHERE clause, so the row keeps its id;
                // OR ABORT cancels this statement on a constraint conflict.
                return "UPDATE OR ABORT `train_line_station` SET `id` = ?,`line_id` = ?,`station_id` = ?,`map_order` = ?,`type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LineStationEntry value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getLineId());
                stmt.bindLong(3, value.getStationId());
                stmt.bindLong(4, value.getMapOrder());
                stmt.bindLong(5, value.getType());
                stmt.bindLong(6, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM train_line_station";
                return _query;
            }
        };
    }

    @Override
    public long insert(final LineStationEntry lineStation) {
        __db.beginTransaction();
        try {
            // Yields the rowid; an exception before setTransactionSuccessful leaves the
            // transaction unmarked, and endTransaction then rolls it back.
            long _result = __insertionAdapterOfLineStationEntry.insertAndReturnId(lineStation);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LineStation> findStationsByLine(int lineId) {
        // The inner join drops link rows whose station_id has no train_station row. Rows come back
        // sorted by map_order ascending, so the list follows the line's map sequence, and a line
        // with no links gives an empty list.
        final String _sql = "SELECT ls.id AS lineStationId, ls.map_order AS mapOrder, ls.type AS type, s.id AS stationId, s.name AS stationName, s.latitude as lat, s.longitude as lng , s.d_type as dType FROM train_line_station AS ls INNER JOIN train_station AS s ON ls.station_id = s.id WHERE ls.line_id =? ORDER BY map_order";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int line id is bound as a long, so no null case arises.
        _statement.bindLong(_argIndex, lineId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // These are the aliases from the SELECT, so renaming an alias there without changing
            // it here throws IllegalArgumentException.
            final int _cursorIndexOfLineStationId = _cursor.getColumnIndexOrThrow("lineStationId");
            final int _cursorIndexOfMapOrder = _cursor.getColumnIndexOrThrow("mapOrder");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
            final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("stationName");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
            final int _cursorIndexOfDType = _cursor.getColumnIndexOrThrow("dType");
            final List<LineStation> _result = new ArrayList<LineStation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LineStation _item;
                _item = new LineStation();
                // id receives the link row's id, not the station's; the station id goes to nodeId.
                _item.id = _cursor.getInt(_cursorIndexOfLineStationId);
                _item.mapOrder = _cursor.getInt(_cursorIndexOfMapOrder);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.nodeId = _cursor.getInt(_cursorIndexOfStationId);
                _item.nodeName = _cursor.getString(_cursorIndexOfStationName);
                // Latitude and longitude are read as strings, so LineStation keeps the column's
                // text form.
                _item.latitude = _cursor.getString(_cursorIndexOfLat);
                _item.longitude = _cursor.getString(_cursorIndexOfLng);
                _item.dType = _cursor.getInt(_cursorIndexOfDType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Both cleanups run even if a column lookup or mapping step throws, and the pooled
            // statement goes back only after the cursor is closed.
            _statement.release();
        }
    }
}
