/*
 * Stores the user's favorites in user.db's favorite table as rows of type, name and param.
 * insertFavorite, deleteFavorite, deleteAll and exists write or test rows directly. The query
 * methods return cursors, which getFavoritesByType and getFavorite map with cursorToFavorite and
 * then close. open() must be called first, because every method uses the database it stores;
 * DatabaseManager calls it on first use.
 */
package net.pelnonor.komutta.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.model.Favorite;
import net.pelnonor.komutta.model.enums.FavType;

public class FavoriteDao {
    private static final String[] columns = {"_id", "type", "name", "param"};

    private UserDbHelper helper;
    private SQLiteDatabase db;

    public FavoriteDao(UserDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example when name or param is null,
     * which the schema rejects. Nothing stops a second row with the same type and name, so exists
     * can be checked first.
     */
    public long insertFavorite(FavType type, String name, String param) {
        ContentValues values = new ContentValues();
        values.put("type", type.getValue());
        values.put("name", name);
        values.put("param", param);
        return db.insert("favorite", null, values);
    }

    public Cursor queryById(long id) throws SQLException {
        return db.query("favorite", columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
    }

    public Cursor queryByType(FavType type) throws SQLException {
        return db.query("favorite", columns, "type=?", new String[]{String.valueOf(type.getValue())}, null, null, null, null);
    }

    public FavoriteDao open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * FavType.toEnum turns the stored integer back into the enum that insertFavorite wrote with
     * getValue.
     */
    public Favorite cursorToFavorite(Cursor cursor) {
        Favorite fav = new Favorite();
        fav.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        fav.setType(FavType.toEnum(cursor.getInt(cursor.getColumnIndex("type"))));
        fav.setName(cursor.getString(cursor.getColumnIndex("name")));
        fav.setParam(cursor.getString(cursor.getColumnIndex("param")));
        return fav;
    }

    /**
     * Removes every row with this type and name, so any duplicates go together; returns true when
     * at least one row was deleted.
     */
    public boolean deleteFavorite(FavType type, String name) {
        return db.delete("favorite", "type=? AND name=? ", new String[]{String.valueOf(type.getValue()),name}) > 0;
    }

    /**
     * Returns an empty list, never null, when no favorite of the type exists.
     */
    public List<Favorite> getFavoritesByType(FavType type) {
        List<Favorite> ret = new ArrayList<>();
        Cursor cursor = queryByType(type);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Favorite fav = cursorToFavorite(cursor);
                    ret.add(fav);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns null when no row has this id.
     */
    public Favorite getFavorite(long id) {
        Favorite fav = null;
        Cursor cursor = queryById(id);
        if(cursor!=null) {
            if(cursor.moveToFirst()) {
                fav = cursorToFavorite(cursor);
            }
            cursor.close();
        }
        return fav;
    }

    /**
     * Returns true only when the table had rows to delete.
     */
    public boolean deleteAll() {
        return db.delete("favorite", null, null) > 0;
    }

    /**
     * True when at least one row has this type and name.
     */
    public boolean exists(FavType type, String name) {
        Cursor cursor = db.query("favorite", columns,
                "type=? AND name=?", new String[]{String.valueOf(type.getValue()),name}, null, null, null, null);
        int cnt = 0;
        if( cursor!=null ) {
            cnt = cursor.getCount();
        }
        cursor.close();
        return cnt > 0;
    }
}
