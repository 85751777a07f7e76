package net.pelnonor.komutta2.train.dao;

import android.arch.b.b.b_2;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta2.train.station.model.LineStationEntry;
import net.pelnonor.komutta2.train.fare.model.LineStation;

@SuppressWarnings("unchecked")
public class LineStationDaoImpl extends LineStationDao {
    private final android.arch.b.b.f __db;
    private final android.arch.b.b.c<LineStationEntry> __insertionAdapterOfLineStationEntry;
    private final b_2<LineStationEntry> __deletionAdapterOfLineStationEntry;
    private final b_2<LineStationEntry> __updateAdapterOfLineStationEntry;
    private final android.arch.b.b.j __preparedStmtOfDeleteAll;

    public LineStationDaoImpl(android.arch.b.b.f __db) {
        this.__db = __db;
        this.__insertionAdapterOfLineStationEntry = new android.arch.b.b.c<LineStationEntry>(__db) {
            @Override
            public String a() {
                // nullif stores an id of 0 as NULL, letting SQLite assign one if id is an integer
                // primary key. OR REPLACE overwrites a row with a conflicting key.
                return "INSERT OR REPLACE INTO `train_line_station`(`id`,`line_id`,`station_id`,`map_order`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f stmt, LineStationEntry value) {
                stmt.a(1, value.getId());
                stmt.a(2, value.getLineId());
                stmt.a(3, value.getStationId());
                stmt.a(4, value.getMapOrder());
                stmt.a(5, value.getType());
            }
        };
        this.__deletionAdapterOfLineStationEntry = new b_2<LineStationEntry>(__db) {
            @Override
            public String a() {
                return "DELETE FROM `train_line_station` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfLineStationEntry = new b_2<LineStationEntry>(__db) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `train_line_station` SET `id` = ?,`line_id` = ?,`station_id` = ?,`map_order` = ?,`type` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new android.arch.b.b.j(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM train_line_station";
                return _query;
            }
        };
    }

    @Override
    public long insert(final LineStationEntry lineStation) {
        __db.g();
        try {
            long _result = __insertionAdapterOfLineStationEntry.a(lineStation);
            __db.i();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public List<LineStation> findStationsByLine(int lineId) {
        // The INNER JOIN drops entries whose station_id has no train_station row. Rows with equal
        // map_order come back in no set order.
        final String _sql = "SELECT ls.id AS lineStationId, ls.map_order AS mapOrder, ls.type AS type, s.id AS stationId, s.name AS stationName, s.latitude as lat, s.longitude as lng , s.d_type as dType FROM train_line_station AS ls INNER JOIN train_station AS s ON ls.station_id = s.id WHERE ls.line_id =? ORDER BY map_order";
        final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 1);
        int _argIndex = 1;
        // lineId is an int, so it is always bound and never NULL.
        _statement.a(_argIndex, lineId);
        final Cursor _cursor = __db.a(_statement);
        try {
            // These names must match the aliases in the SELECT. Renaming one makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            final int _cursorIndexOfLineStationId = _cursor.getColumnIndexOrThrow("lineStationId");
            final int _cursorIndexOfMapOrder = _cursor.getColumnIndexOrThrow("mapOrder");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
            final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("stationName");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
            final int _cursorIndexOfDType = _cursor.getColumnIndexOrThrow("dType");
            // An unknown line id yields an empty list, not null.
            final List<LineStation> _result = new ArrayList<LineStation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LineStation _item;
                _item = new LineStation();
                _item.lineStationId = _cursor.getInt(_cursorIndexOfLineStationId);
                _item.mapOrder = _cursor.getInt(_cursorIndexOfMapOrder);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.stationId = _cursor.getInt(_cursorIndexOfStationId);
                _item.stationName = _cursor.getString(_cursorIndexOfStationName);
                // Coordinates are read as strings, so callers must parse them before numeric use.
                _item.latitude = _cursor.getString(_cursorIndexOfLat);
                _item.longitude = _cursor.getString(_cursorIndexOfLng);
                _item.dType = _cursor.getInt(_cursorIndexOfDType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed in finally so the cursor does not outlive an exception thrown while reading.
            _cursor.close();
            _statement.b();
        }
    }
}
