/*
 * Looks up trayeks in angkot_trayek, either alone or joined through angkot_route to their nodes.
 * The query methods return cursors that the caller owns. getTrayek, getTrayeksByType and
 * findIdByVehicle each run one of those queries, map the rows with cursorToTrayek or read the id,
 * and close the cursor. open() must be called first, because every query uses the database it
 * stores. The table keeps TrayekType codes, which cursorToTrayek turns into RNType values by
 * adding ANGKOT_NODE_ALL's value; this is the inverse of the subtraction in queryByNode.
 */
package net.pelnonor.komutta.data.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.TrayekType;

public class AngkotTrayekDao {
    private static final String[] columns = {
            "_id",
            "name",
            "vehicle_name",
            "vehicle_no",
            "fee",
            "type",
            "color"
    };

    private KomuDbHelper helper;
    private SQLiteDatabase db;

    public AngkotTrayekDao(KomuDbHelper helper) {
        this.helper = helper;
    }

    /**
     * The distinct flag drops duplicate rows; callers read only the first row.
     */
    public Cursor queryById(long id) throws SQLException {
        return db.query(true, "angkot_trayek", columns, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
    }

    /**
     * Does a substring match: the name is wrapped in %, so a key matches any real node whose name
     * contains it, and any % or _ inside nodeName acts as a wildcard as well. There is no
     * DISTINCT, so a trayek appears once for each of its route rows that reaches a matching node.
     * at.* returns only trayek columns, so cursorToTrayek can read the rows by name.
     */
    public Cursor queryByNodeName(String nodeName) {
        final String where = "SELECT at.* FROM "
                +"angkot_trayek at INNER JOIN angkot_route"
                +" ar ON at._id = ar.trayek_id"
                + " INNER JOIN angkot_node an ON ar.node_id"
                + " = an._id WHERE an.d_type = ? AND an."
                +"name LIKE ?";

        return db.rawQuery(where,
                new String[]{String.valueOf(NodeType.REAL.getValue()), "%" + nodeName + "%"});
    }

    /**
     * Both the vehicle name and the number must match exactly.
     */
    public Cursor queryByVehicle(String vName, String vNo) {
        String where = "angkot_trayek.vehicle_name=? AND angkot_trayek.vehicle_no=?";
        Log.d("QUERY", where);
        return db.query(true, "angkot_trayek", columns,
                where, new String[]{vName,vNo}, null, null, null, null);
    }

    /**
     * ANGKOT_NODE_ALL skips the type filter. Any other RNType filters at.type by its TrayekType code,
     * the RNType value less ANGKOT_NODE_ALL's (ANGKOT_NODE_BUS 51 gives BUS 1), as AngkotNumberActivity maps it. SELECT
     * * over the join returns the columns of both tables, including two _id and two type columns,
     * so reading those by name is ambiguous.
     */
    public Cursor queryByNode(RNType type, long nodeId) {
        String qry;
        if (type == RNType.ANGKOT_NODE_ALL) {
            qry = "SELECT * FROM angkot_trayek"
                    +" at INNER JOIN angkot_route"
                    +" ar ON at._id = ar.trayek_id"
                    +" WHERE ar.node_id =? ORDER BY at.vehicle_name";
            return db.rawQuery(qry, new String[]{String.valueOf(nodeId)});
        }
        qry = "SELECT * FROM angkot_trayek"
                +" at INNER JOIN angkot_route"
                +" ar ON at._id = ar.trayek_id"
                +" WHERE ar.node_id =? AND at.type=? ORDER BY at.vehicle_name";
        return db.rawQuery(qry, new String[]{String.valueOf(nodeId), String.valueOf(type.getValue() - RNType.ANGKOT_NODE_ALL.getValue())});
    }

    /**
     * UNDEFINED returns every trayek; any other type filters on its code. Neither branch orders
     * the rows.
     */
    public Cursor queryByType(TrayekType type) {
        Cursor cursor;
        if( type == TrayekType.UNDEFINED ) {
            cursor = db.query(true, "angkot_trayek", columns, null, null, null, null, null, null);
        } else {
            cursor = db.query(true, "angkot_trayek", columns, "type=?",
                    new String[]{String.valueOf(type.getValue())}, null, null, null, null);
        }
        return cursor;
    }

    public AngkotTrayekDao open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * The stored type is a TrayekType code, and adding ANGKOT_NODE_ALL's value gives the matching
     * RNType; for example, BUS 1 plus 50 gives ANGKOT_NODE_BUS 51.
     */
    public Trayek cursorToTrayek(Cursor cursor) {
        Trayek trayek = new Trayek();
        trayek.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        trayek.setName(cursor.getString(cursor.getColumnIndex("name")));
        trayek.setVehicleName(cursor.getString(cursor.getColumnIndex("vehicle_name")));
        trayek.setVehicleNo(cursor.getString(cursor.getColumnIndex("vehicle_no")));
        trayek.setType(RNType.toEnum(cursor.getInt(cursor.getColumnIndex("type"))
                + RNType.ANGKOT_NODE_ALL.getValue()));
        trayek.setColor(cursor.getString(cursor.getColumnIndex("color")));
        return trayek;
    }

    /**
     * Returns -1 when no trayek matches; when several rows match, the id of the first one is used.
     */
    public long findIdByVehicle(String vname, String vno) {
        Cursor cursor = queryByVehicle(vname,vno);
        long id = -1L;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns every trayek with no ordering.
     */
    public Cursor queryAll() {
        return db.query("angkot_trayek", columns, null, null, null, null, null);
    }

    /**
     * The key goes to LIKE unchanged, so the caller supplies any % wildcards. Without them this is
     * an exact match that ignores ASCII case, and a row matches on either the vehicle name or the
     * number.
     */
    public Cursor searchByVehicle(String key) {
        String where = "angkot_trayek.vehicle_name LIKE ? OR angkot_trayek.vehicle_no LIKE ?";
        Log.d("QUERY", where);
        return db.query(true, "angkot_trayek", columns,
                where, new String[]{key,key}, null, null, null, null);
    }

    /**
     * Returns an empty list, never null, when no row matches.
     */
    public List<Trayek> getTrayeksByType(TrayekType type) {
        List<Trayek> ret = new ArrayList<>();
        Cursor cursor = queryByType(type);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Trayek trayek = cursorToTrayek(cursor);
                    ret.add(trayek);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns null when no trayek has this id.
     */
    public Trayek getTrayek(long id) {
        Trayek trayek = null;
        Cursor cursor = queryById(id);
        if(cursor!=null) {
            if(cursor.moveToFirst()) {
                trayek = cursorToTrayek(cursor);
            }
            cursor.close();
        }
        return trayek;
    }
}
