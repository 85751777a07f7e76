/*
 * Checks that the older SQLite helper and its DAOs read and write the prebaked per-city database
 * files. Before each test, every city gets its id stored in the default preferences under its name
 * and its file installed. openCurrentCity then opens the file named by the current city at the
 * version getDbVersion gives, and records the helper so @After closes it. Tests compare the older
 * queries with Room-style queries on the same rows, check that a distance written through the
 * older DAO appears in the Room-style table, and check that changing the current-city preference
 * opens the other city's file. strings, firstLong and firstDouble read the first column of a
 * cursor and close it.
 */
package net.pelnonor.komutta.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import net.pelnonor.komutta.dao.AltNodeDao;
import net.pelnonor.komutta.busway.dao.NodeDistanceDao;
import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.taxi.db.TaxiDao;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older layer (KomuDbHelper and its DAOs, keyed by _id) on the prebaked city files, which hold
 * Room's tables (keyed by id).
 */
@RunWith(RobolectricTestRunner.class)
public class KomuDbHelperTest {

    private Context context;
    private final List<KomuDbHelper> helpers = new ArrayList<>();

    @Before
    public void installCities() {
        context = RuntimeEnvironment.getApplication();
        // what MainMenu's DatabaseUpdateTask does for each city
        for (String city : CityUtil.getCityNames()) {
            // For each city, the preference under the city's name holds that city's id, and the
            // city's file is installed next.
            PreferenceUtil.putIntPreference(PreferenceManager.getDefaultSharedPreferences(context),
                    city, CityUtil.getCityId(city));
            new PreBakedDbInstaller(context).install(CityUtil.getDbFileName(city));
        }
    }

    @After
    public void close() {
        for (KomuDbHelper helper : helpers) {
            helper.close();
        }
    }

    /** Opens the current city's file as DatabaseManager does. */
    private KomuDbHelper openCurrentCity() {
        String name = CityUtil.getCityDbName(context);
        // The version passed is the one getDbVersion reports for that file name, not a fixed
        // number.
        KomuDbHelper helper = new KomuDbHelper(context, name, KomuDbHelper.getDbVersion(context, name));
        helpers.add(helper);
        return helper;
    }

    @Test
    public void olderQueriesReadTheSameCorridorAsRoomsColumns() {
        KomuDbHelper helper = openCurrentCity();
        SQLiteDatabase db = helper.getWritableDatabase();
        // No city preference is written yet, so the current city opens jakarta.db.
        assertTrue(db.getPath().endsWith("jakarta.db"));

        // corridor "Koridor 1" and its stops in the MAIN direction, by the older names (_id) ...
        long corridorId = firstLong(db.query("bw_corridor", new String[]{"_id"}, "name=?",
                new String[]{"Koridor 1"}, null, null, null));
        // The older query orders stops by bw_route's _id and the Room-style one by map_order, so
        // the equality below holds only if both orders agree.
        List<String> older = strings(db.rawQuery("select bwn.name from bw_node as bwn inner join bw_route as bwr "
                + "on bwn._id=bwr.node_id where bwr.corridor_id=? and bwr.direction=? order by bwr._id",
                new String[]{String.valueOf(corridorId), String.valueOf(Direction.MAIN.getValue())}));
        // ... and by Room's (id) on the file's own tables
        assertEquals(corridorId, firstLong(db.rawQuery("SELECT id FROM main.bw_corridor WHERE name = ?",
                new String[]{"Koridor 1"})));
        List<String> room = strings(db.rawQuery("SELECT bwn.name FROM main.bw_route bwr INNER JOIN main.bw_node bwn"
                + " ON bwn.id = bwr.node_id WHERE bwr.corridor_id = ? AND bwr.direction = ? ORDER BY bwr.map_order",
                new String[]{String.valueOf(corridorId), String.valueOf(Direction.MAIN.getValue())}));
        // Seven stops, from "Blok M" to "Kota", in the MAIN direction.
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Bundaran HI", "Monas",
                "Harmoni", "Kota"), older);
        assertEquals(room, older);

        // older DAOs over the other families
        assertEquals(Arrays.asList("Blue Bird", "Express"), new TaxiDao(helper).open().getAllNames());
        assertEquals(Arrays.asList("Palmerah", "Slipi"),
                strings(new AngkotRouteDao(helper).open().queryNodeNamesByType(54)));
        // "Manggarai" has four rows; the cursor is closed by hand because no helper reads it.
        Cursor lines = new AltNodeDao(helper).open().findByStationName("Manggarai");
        assertEquals(4, lines.getCount());
        lines.close();
    }

    @Test
    public void distanceCachedByTheOlderLayerLandsInRoomsTable() {
        KomuDbHelper helper = openCurrentCity();
        NodeDistanceDao distances = new NodeDistanceDao(helper).open();
        // A pair stored in the file gives a positive distance, while a pair not stored gives -1.
        assertTrue(distances.getDistance("Blok M", "Bundaran Senayan") > 0);
        assertEquals(-1f, distances.getDistance("Blok M", "Kota"), 0f);

        distances.insert("Blok M", "Kota", 11980.5f);

        // The written value is read back through the DAO as a float and through a raw query on
        // main.bw_node_distance as a double, both within 0.01.
        assertEquals(11980.5f, distances.getDistance("Blok M", "Kota"), 0.01f);
        assertEquals(11980.5, firstDouble(helper.getWritableDatabase().rawQuery(
                "SELECT distance FROM main.bw_node_distance WHERE origin = ? AND dest = ?",
                new String[]{"Blok M", "Kota"})), 0.01);
    }

    @Test
    public void switchingCityOpensTheOtherCitysFile() {
        KomuDbHelper jakarta = openCurrentCity();
        assertEquals(4, new AltNodeDao(jakarta).open().findByStationName("Manggarai").getCount());
        // Before the switch, the Jakarta file has no distance for this pair and reports -1.
        assertEquals(-1f, new NodeDistanceDao(jakarta).open().getDistance("Cibiru", "Kiaracondong"), 0f);

        // what MainMenu's city dialog writes
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("current_city", "Bandung").commit();
        assertEquals("Bandung", CityUtil.getCurrentCity(context));
        KomuDbHelper bandung = openCurrentCity();

        // The new helper opens bandung.db, where the Jakarta station has no rows and the Bandung
        // pair has a stored distance.
        assertTrue(bandung.getWritableDatabase().getPath().endsWith("bandung.db"));
        assertEquals(0, new AltNodeDao(bandung).open().findByStationName("Manggarai").getCount());
        assertTrue(new NodeDistanceDao(bandung).open().getDistance("Cibiru", "Kiaracondong") > 0);
        assertEquals(Arrays.asList("Alun-Alun Bandung"),
                strings(new AngkotRouteDao(bandung).open().queryNodeNamesByType(54)));
        assertFalse(new TaxiDao(bandung).open().getAllNames().contains("Express"));
    }

    /**
     * Collects column 0 of every row and closes the cursor; an empty cursor gives an empty list.
     */
    private static List<String> strings(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /**
     * An empty cursor fails the test; the finally block closes the cursor even when the assert
     * fails.
     */
    private static long firstLong(Cursor c) {
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Same as firstLong but reads column 0 as a double, which the REAL distance column needs.
     */
    private static double firstDouble(Cursor c) {
        try {
            assertTrue(c.moveToFirst());
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }
}
