/*
 * Keeps a queue of pending rows in the "dupo" table of the user database and reads it oldest first
 * by _id. It also deletes rows by their key. open() must run before any other method, because
 * every query uses the database it sets.
 */
package net.pelnonor.komutta.dupo.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.UserDbHelper;
import net.pelnonor.komutta.dupo.model.Dupo;

public class DupoDao {

    /**
     * Columns returned by queryAll; getFirst reads four of them by name.
     */
    private static final String[] columns = new String[]{
            "_id",
            "key",
            "sku_id",
            "order_id",
            "purchase_time"
    };

    private SQLiteDatabase database;
    private UserDbHelper helper;

    public DupoDao(UserDbHelper helper) {
        this.helper = helper;
    }

    public DupoDao open() throws SQLException {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns true when at least one row with this key was removed; a key with no matching row
     * deletes nothing and returns false.
     */
    public boolean deleteByKey(String idempotentKey) {

        return database.delete("dupo",
                "key=? ",
                new String[]{idempotentKey}
        ) > 0;
    }

    /**
     * Ascending _id order puts the earliest inserted row first, and getFirst relies on that.
     */
    public Cursor queryAll() {

        return database.query("dupo", columns, null, null,
                null, null,
                "_id"   // order by
        );
    }



    /**
     * Returns the row with the smallest _id as a Dupo, or null when the table is empty, and closes
     * the cursor before returning.
     */
    public Dupo getFirst() {
        Dupo dupo = null;
        // get first from the top not from the bottom
        Cursor c = queryAll();
        if(c != null && c.moveToFirst()) {
            dupo = new Dupo();
            dupo.setIdempotentKey(c.getString(c.getColumnIndex("key")));
            dupo.setSkuId(c.getString(c.getColumnIndex("sku_id")));
            dupo.setOrderId(c.getString(c.getColumnIndex("order_id")));
            dupo.setPurchaseTime(c.getLong(c.getColumnIndex("purchase_time")));
        }
        c.close();
        return dupo;
    }
}
