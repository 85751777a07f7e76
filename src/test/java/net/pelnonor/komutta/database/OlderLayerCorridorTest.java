/*
 * Checks that a city database installed from the prebuilt assets can be read through the older
 * cursor-based busway DAOs. setUp stores the Jakarta city id in the default shared preferences
 * under the key "Jakarta", installs the Jakarta database file, and then opens a KomuDbHelper with
 * the name CityUtil gives for the context and the version getDbVersion reports for that name.
 * tearDown closes the helper after each test. The single test reads Koridor 1's type and colour,
 * finds it again by id, and compares the stop names of its main and reverse directions.
 */
package net.pelnonor.komutta.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.Direction;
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
 * A corridor read through the older busway DAOs (keyed by _id) from the file Room's schema made.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderLayerCorridorTest {

    private KomuDbHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.putIntPreference(PreferenceManager.getDefaultSharedPreferences(context),
                "Jakarta", CityUtil.getCityId("Jakarta"));
        new PreBakedDbInstaller(context).install(CityUtil.getDbFileName("Jakarta"));
        String name = CityUtil.getCityDbName(context);
        // The version is read for the installed file rather than fixed in the test; the installer
        // test shows that this stored version equals the city id.
        helper = new KomuDbHelper(context, name, KomuDbHelper.getDbVersion(context, name));
    }

    @After
    public void tearDown() {
        helper.close();
    }

    @Test
    public void corridorAndItsStopsThroughTheOlderDaos() {
        CorridorDao corridors = new CorridorDao(helper).open();
        Cursor c = corridors.queryByName("Koridor 1");
        // readCorridor reads whichever row the cursor is on, so the cursor is moved onto the first
        // match before the call and closed only after the Corridor has been built.
        c.moveToFirst();
        Corridor corridor = corridors.readCorridor(c);
        c.close();
        assertEquals(CType.MAIN.getValue(), corridor.getType());
        assertEquals("#D31F26", corridors.getColor("Koridor 1"));
        assertNotNull(corridors.findCorridor(corridor.getId()));

        RouteDao routes = new RouteDao(helper).open();
        // getNodeNames takes the corridor id narrowed to int and the direction's int value; in the
        // main direction the corridor runs from Blok M to Kota through seven stops.
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Bundaran HI", "Monas",
                "Harmoni", "Kota"), routes.getNodeNames((int) corridor.getId(), Direction.MAIN.getValue()));
        // This query takes the long id and the Direction enum itself. Column 3 of its rows holds
        // the stop name, and the reverse run starts at Kota and also has seven stops.
        Cursor reverse = routes.queryByCorridorDirection(corridor.getId(), Direction.REVERSE);
        List<String> names = new ArrayList<>();
        while (reverse.moveToNext()) {
            names.add(reverse.getString(3));
        }
        reverse.close();
        assertEquals("Kota", names.get(0));
        assertEquals(7, names.size());
    }
}
