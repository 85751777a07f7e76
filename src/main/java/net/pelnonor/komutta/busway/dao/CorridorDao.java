/*
 * Reads rows of the bw_corridor table through a database taken from KomuDbHelper. open() must be
 * called first, because every query uses the database field and that field is null until open()
 * sets it. The query methods return open cursors that the caller must close. readCorridor turns
 * the cursor's current row into a Corridor, and findCorridor and getColor each combine a query
 * with reading and closing the cursor.
 */
package net.pelnonor.komutta.busway.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.EnumSet;

import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.util.TypeSetFormatter;

public class CorridorDao {

    private KomuDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Column list shared by the single-table queries; readCorridor looks up these same names, so a
     * column removed here breaks it.
     */
    private static final String[] columns = {"_id", "name",
            "color", "label", "info",
            "type", "op_days", "op_hours"};

    public CorridorDao(KomuDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Deprecated
    public Cursor queryByTypeValue(int typeValue) {
        Cursor cursor = database.query(
                true,
                "bw_corridor",
                columns,
                "type=?",
                new String[]{String.valueOf(typeValue)},
                null, null, null, null);

        return cursor;
    }

    public Cursor queryById(long corridorId) throws SQLException {
        Cursor cursor = database.query(
                true,
                "bw_corridor",
                columns,
                "_id=?",
                new String[]{String.valueOf(corridorId)},
                null, null, null, null);

        return cursor;
    }

    public Cursor queryByName(String corridorName) {
        Cursor cursor = database.query(
                true,
                "bw_corridor",
                columns,
                "name=?",
                new String[]{corridorName},
                null, null, null, null);

        return cursor;
    }

    /**
     * Returns one row per corridor name that has a route through a node with this name and whose
     * type is in the set. For example, a node reached by two route rows of the same corridor still
     * gives one row. The formatted type set is pasted in after IN, so it must render as an SQL
     * value list. Selecting bwc.* keeps every column that readCorridor needs.
     */
    public Cursor queryByNameAndTypes(String nodeName, EnumSet<CType> corridorTypes) {
        String cTypeString = TypeSetFormatter.formatCTypes(corridorTypes).toString();
        String sql = "SELECT bwc.* FROM bw_corridor bwc " +
                "INNER JOIN bw_route bwr ON bwc._id = bwr.corridor_id " +
                "INNER JOIN bw_node bwn  ON bwr.node_id = bwn._id  " +
                "WHERE bwc.type IN " + cTypeString +
                " and bwn.name=? GROUP BY bwc.name";

        Cursor cursor = database.rawQuery(sql, new String[]{nodeName});
        return cursor;
    }

    public Cursor queryByType(CType type) {
        Cursor cursor = database.query(
                true,
                "bw_corridor",
                columns,
                "type=?",
                new String[]{String.valueOf(type.getValue())},
                null, null, null, null);

        return cursor;
    }

    /**
     * Returns this, so creation and opening can be chained, as in new CorridorDao(helper).open().
     */
    public CorridorDao open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Reads the row the cursor is already positioned on, so the caller must move the cursor first.
     * Each column is looked up by name and must be present in the cursor.
     */
    public Corridor readCorridor(Cursor cursor) {
        Corridor corridor = new Corridor();
        corridor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        corridor.setName(cursor.getString(cursor.getColumnIndex("name")));
        corridor.setColor(cursor.getString(cursor.getColumnIndex("color")));
        corridor.setLabel(cursor.getString(cursor.getColumnIndex("label")));
        corridor.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        corridor.setOpDays(cursor.getString(cursor.getColumnIndex("op_days")));
        corridor.setOpHours(cursor.getString(cursor.getColumnIndex("op_hours")));
        corridor.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return corridor;
    }

    /**
     * Falls back to #FFFFFF when the query gives no cursor or no row. If several rows share the
     * name, the first row's color wins.
     */
    public String getColor(String corridorName) throws SQLException {
        String defaultColor = "#FFFFFF";

        Cursor cursor = database.query(
                "bw_corridor",
                new String[]{"color"},
                "name=?",
                new String[]{corridorName},
                null, null, null);

        if (cursor == null) return defaultColor;
        if (cursor.getCount() == 0) {
            cursor.close();
            return defaultColor;
        }

        if (cursor.moveToFirst()) {
            defaultColor = cursor.getString(cursor.getColumnIndexOrThrow("color"));
        }

        cursor.close();
        return defaultColor;
    }

    /**
     * Returns null when no row has this id, and only the first row is read; the cursor is closed
     * whether or not a row was found.
     */
    public Corridor findCorridor(long corridorId) {
        Cursor cursor = queryById(corridorId);
        Corridor corridor = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                corridor = readCorridor(cursor);
            }
            cursor.close();
        }
        return corridor;
    }
}
