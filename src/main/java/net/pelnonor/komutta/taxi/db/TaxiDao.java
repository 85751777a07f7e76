/*
 * Reads taxi names and ids from the "taxi" table of the KomuDbHelper database. open() must run
 * first; lookups then go by id or by name.
 */
package net.pelnonor.komutta.taxi.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.database.KomuDbHelper;

public class TaxiDao {

    private static final String[] columns = new String[]{
            "_id",
            "name"
    };

    private SQLiteDatabase database;
    private KomuDbHelper helper;

    public TaxiDao(KomuDbHelper helper) {
        this.helper = helper;
    }

    public TaxiDao open() throws SQLException {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Sorted by name, so getAllNames returns the names in that order.
     */
    public Cursor queryAll() {
        return database.query("taxi",
                columns,
                null, null, null, null,
                "name"
        );
    }

    public Cursor queryById(long id) {

        return database.query(true, "taxi",
                columns,
                "_id=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null
        );
    }

    @Deprecated
    public String getNameById(long id) {

        // Returns an empty string, not null, when no row has this id.
        String name = "";
        Cursor cursor = queryById(id);

        if(cursor != null) {

            if(cursor.moveToFirst()) {

                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }

        return name;
    }

    public List<String> getAllNames() {

        List<String> allNames = new ArrayList<>();
        Cursor cursor = queryAll();
        if(cursor != null) {

            if(cursor.moveToFirst()) {

                // moveToFirst has already placed the cursor on the first row, so the do-while
                // reads that row before advancing. An empty table skips the loop and gives an
                // empty list.
                do {
                    allNames.add(cursor.getString(cursor.getColumnIndex("name")));
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        return allNames;
    }

    public long findIdByName(String name) {

        // A result of -1 means no taxi has this name. If several rows match, the first row the
        // query returns is used.
        long id = -1;

        Cursor cursor = database.query(
                "taxi",
                new String[]{"_id"},
                "name=?",
                new String[]{name},
                null, null, null
        );

        if(cursor != null) {

            if(cursor.moveToFirst()) {

                // getColumnIndexOrThrow throws if _id is missing from the cursor, rather than
                // returning -1.
                id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }

        return id;
    }
}
