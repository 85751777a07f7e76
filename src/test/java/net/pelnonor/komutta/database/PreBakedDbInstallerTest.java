/*
 * Verifies that PreBakedDbInstaller copies a city's database from the app assets into the app's
 * database directory. It also checks that install returns false and creates no file when the asset
 * is missing. The first test opens the copied file read-only and checks its stored version, the
 * Room identity hash row and a few of Bandung's rows. oneString runs a query that must yield
 * exactly one row and returns that row's first column as text.
 */
package net.pelnonor.komutta.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.pelnonor.komutta.util.CityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreBakedDbInstallerTest {

    @Test
    public void installsTheCityFileFromTheAssets() {
        Context context = RuntimeEnvironment.getApplication();
        String name = CityUtil.getDbFileName("Bandung");
        File file = context.getDatabasePath(name);
        // The file must be absent beforehand, so the exists check after install proves that
        // install created it.
        assertFalse(file.exists());

        new PreBakedDbInstaller(context).install(name);

        assertTrue(file.exists());
        // The copy is opened read-only, so the checks cannot change it, and the finally block
        // closes it even when an assertion fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // the version Room and KomuDbHelper open it with, and Room's identity hash
            assertEquals(CityUtil.getCityId("Bandung"), db.getVersion());
            assertEquals("833bca5e9b3915e9d0a6d678aa0e1759", oneString(db,
                    "SELECT identity_hash FROM room_master_table WHERE id = 42"));
            // Bandung's own rows
            assertEquals("Cibiru - Cibeureum", oneString(db, "SELECT label FROM bw_corridor"));
            // getString returns COUNT(*) as text, so an empty train_station table compares as "0";
            // the table exists in Bandung's file but holds no rows.
            assertEquals("0", oneString(db, "SELECT COUNT(*) FROM train_station"));
        } finally {
            db.close();
        }
    }

    @Test
    public void aMissingAssetFailsTheInstallAndLeavesNoFile() {
        Context context = RuntimeEnvironment.getApplication();
        // install reports failure through its boolean result: false for an asset name that has no
        // file in the assets.
        assertFalse(new PreBakedDbInstaller(context).install("surabaya.db"));
        assertFalse(context.getDatabasePath("surabaya.db").exists());
    }

    private static String oneString(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // A false moveToFirst means the query returned no rows, and the count check rejects
            // queries that return more than one. So the bw_corridor label check passes only when
            // that table has exactly one row.
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
