/*
 * Reads the stops of angkot routes by joining angkot_route rows to their angkot_node rows.
 * queryNodeNamesByType lists the distinct real node names for one route row type, and queryRoutes
 * returns the joined stops of one trayek, either for one direction or for all of them. open() must
 * be called first, because both queries use the database it stores. Each query returns a cursor
 * that the caller must close.
 */
package net.pelnonor.komutta.data.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.KomuDbHelper;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.NodeType;

public class AngkotRouteDao {
    private static final String[] columns = {
            "_id",
            "trayek_id",
            "node_id",
            "direction",
            "map_order",
            "type"
    };

    private KomuDbHelper helper;
    private SQLiteDatabase db;

    public AngkotRouteDao(KomuDbHelper helper) {
        this.helper = helper;
    }

    /**
     * The node filter uses NodeType.REAL, so nodes of any other d_type never appear; each name
     * comes back once, and the names are sorted.
     */
    public Cursor queryNodeNamesByType(int type) {
        final String query = "SELECT DISTINCT(an.name) FROM angkot_route"
                +" ar INNER JOIN angkot_node an ON ar.node_id"
                +" = an._id WHERE ar.type=?"
                +" AND an.d_type=? ORDER BY an.name";

        return db.rawQuery(query, new String[]{
                String.valueOf(type),
                String.valueOf(NodeType.REAL.getValue())
        });
    }

    /**
     * MAIN and REVERSE filter ar.direction by the direction's value; every other Direction falls
     * through the switch to the query with no direction filter, which returns the stops of all
     * directions. Neither query has ORDER BY, so map_order is not applied to the row order.
     */
    public Cursor queryRoutes(long trayekId, Direction direction) throws SQLException {
        switch (direction) {
            case MAIN:
            case REVERSE:
                // The result carries two _id columns, the route row's and then the node's, so
                // reading _id by name is ambiguous.
                String query = "SELECT ar._id, ar.type, an._id, an.name, an."
                        +"latitude, an.longitude, an.d_type"
                        +" FROM angkot_route ar INNER JOIN angkot_node an ON ar.node_id = an."
                        +"_id WHERE ar.trayek_id=? "
                        +"AND ar.direction =?";
                return db.rawQuery(query,
                        new String[]{
                                String.valueOf(trayekId),
                                String.valueOf(direction.getValue())
                        });
        }
        final String query = "SELECT ar._id, ar.type, an._id, an.name, an."
                +"latitude, an.longitude, an.d_type"
                +" FROM angkot_route ar INNER JOIN angkot_node an ON ar.node_id = an."
                +"_id WHERE ar.trayek_id=? ";

        return db.rawQuery(query, new String[]{String.valueOf(trayekId)});
    }

    public AngkotRouteDao open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }
}
