package net.pelnonor.komutta2.train.fare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.train.fare.model.StationEntry;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fare rules of one train's run: stops before the start station carry no fare, the start
 * station is free, and a stop is marked where the fare from the start changes.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultFareCalculatorTest {

    private AppDatabase db;

    @Before
    public void setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
        fare("Manggarai", "Tebet", 3000);
        fare("Manggarai", "Cawang", 3000);
        fare("Manggarai", "Duren Kalibata", 4000);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private void fare(String from, String to, int fare) {
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO train_fare (f_station, t_station, fare) VALUES (?, ?, ?)",
                new Object[]{from, to, fare});
    }

    private static List<StationEntry> run(String... names) {
        List<StationEntry> stops = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            StationEntry stop = new StationEntry();
            stop.id = i;
            stop.name = names[i];
            stop.time = 300 + 5 * i;
            stops.add(stop);
        }
        return stops;
    }

    @Test
    public void faresCountFromTheStartStationAndMarkEachChange() {
        List<TimetableEntry> entries = new DefaultFareCalculator(db).calculate("Manggarai",
                run("Sudirman", "Manggarai", "Tebet", "Cawang", "Duren Kalibata"));

        assertEquals(5, entries.size());
        assertEquals("Sudirman", entries.get(0).getDestination());
        assertEquals(300, entries.get(0).getTime());
        // before and at the start station: no fare
        assertFalse(entries.get(0).isActive());
        assertFalse(entries.get(1).isActive());
        assertEquals(0, entries.get(1).getDelay());
        // the first fare is a change from nothing
        assertTrue(entries.get(2).isActive());
        assertEquals(3000, entries.get(2).getDelay());
        // the same fare again is not marked
        assertFalse(entries.get(3).isActive());
        // a higher fare is a change again
        assertTrue(entries.get(4).isActive());
        assertEquals(4000, entries.get(4).getDelay());
    }

    @Test
    public void aStopWithoutAFareStaysBlankAndTheRunningFareCarriesOn() {
        List<TimetableEntry> entries = new DefaultFareCalculator(db).calculate("Manggarai",
                run("Manggarai", "Tebet", "Pasar Minggu", "Cawang"));

        assertTrue(entries.get(1).isActive());
        // no fare either way for Pasar Minggu: nothing shown, and Cawang's 3000 is no change
        assertFalse(entries.get(2).isActive());
        assertEquals(0, entries.get(2).getDelay());
        assertFalse(entries.get(3).isActive());
    }

    @Test
    public void aRunThatNeverReachesTheStartHasNoFares() {
        List<TimetableEntry> entries = new DefaultFareCalculator(db).calculate("Bogor",
                run("Manggarai", "Tebet"));

        assertEquals(2, entries.size());
        assertFalse(entries.get(0).isActive());
        assertFalse(entries.get(1).isActive());
    }
}
