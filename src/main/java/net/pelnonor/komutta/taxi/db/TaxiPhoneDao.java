/*
 * Looks up phone numbers in the "taxi_phone" table, either all numbers for one taxi id or a single
 * number by its own row id. open() must run before any query.
 */
package net.pelnonor.komutta.taxi.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.database.KomuDbHelper;

public class TaxiPhoneDao {

    private static final String[] columns = new String[]{
            "_id",
            "taxi_id",
            "phone"
    };

    private SQLiteDatabase database;
    private KomuDbHelper helper;

    public TaxiPhoneDao(KomuDbHelper helper) {
        this.helper = helper;
    }

    public TaxiPhoneDao open() throws SQLException {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns every phone row for the taxi in no defined order, since no sort is given; the caller
     * closes the cursor.
     */
    public Cursor queryByTaxiId(long id) throws SQLException {

        return database.query("taxi_phone", columns,
                "taxi_id=?",
                new String[]{String.valueOf(id)},
                null, null, null
        );
    }

    public Cursor queryById(long id) {

        return database.query(true, "taxi_phone",
                columns,
                "_id=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null
        );
    }

    public String getPhone(long id) {

        // Stays empty when no row has this id, so callers get "" rather than null.
        String phone = "";
        Cursor cursor = queryById(id);

        if(cursor != null) {

            if(cursor.moveToFirst()) {

                phone = cursor.getString(cursor.getColumnIndex("phone"));
            }
            cursor.close();
        }

        return phone;
    }
}
