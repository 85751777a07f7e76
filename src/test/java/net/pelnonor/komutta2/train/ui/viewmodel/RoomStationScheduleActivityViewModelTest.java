/*
 * Tests RoomStationScheduleActivityViewModel's departure query on a real Room database, which
 * setUp rebuilds and seeds for each test. The seed is three stations, one line and six
 * Manggarai-related schedule rows. The view model's station is set to Manggarai, id 1. The trains
 * helper sets the search mode and time, observes observeSchedule for one destination and waits for
 * the first emitted list. It returns that list's train numbers in the order the query gives.
 * tearDown destroys the database instance so the next test starts from an empty one.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.os.Looper;

import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.stations.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The departure filters of one station: from now, from a chosen hour or all day, for every destination or
 * one destination station; trains ending at the station and other stations' trains never show.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomStationScheduleActivityViewModelTest {

    private RoomStationScheduleActivityViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a database left open by an earlier test belongs to an earlier application: start afresh
        AppDatabase.getDatabase(app);
        AppDatabase.destroyInstance();
        // getWritableDatabase opens the new instance, so the tables below exist before the inserts
        // run.
        final SupportSQLiteDatabase db = AppDatabase.getDatabase(app).getOpenHelper().getWritableDatabase();
        // The inserts run on a separate thread, and join() waits for it, so every row exists
        // before the view model is created.
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object[] station : new Object[][]{{1, "Manggarai"}, {2, "Bogor"}, {3, "Jakarta Kota"}}) {
                    // All three stations share one coordinate pair; these tests only filter by
                    // time and destination.
                    db.execSQL("INSERT INTO train_station (id, name, longitude, latitude, d_type) VALUES (?, ?, '106.8', '-6.2', 1)", station);
                }
                db.execSQL("INSERT INTO train_line (id, name, color) VALUES (1, 'Bogor-Jakarta Kota', '#FF0000')");
                // Each row is train number, time in minutes, station id and destination id. The
                // times run 420, 490, 500, 1000, 600 and 610. 1005 ends at Manggarai itself and
                // 1006 departs from Bogor, so at most four rows can ever match.
                Object[][] trains = {
                        {"1001", 420, 1, 2}, {"1003", 490, 1, 2}, {"1002", 500, 1, 3}, {"1004", 1000, 1, 3},
                        {"1005", 600, 1, 1}, {"1006", 610, 2, 3}};
                for (Object[] train : trains) {
                    db.execSQL("INSERT INTO train_schedule (train_no, train_type, time, line_id, station_id, dest_station_id) "
                            + "VALUES (?, 'Commuter Line', ?, 1, ?, ?)", train);
                }
            }
        });
        writer.start();
        writer.join();
        // The view model is built directly with the application, not through a provider.
        viewModel = new RoomStationScheduleActivityViewModel(app);
        TrainStation manggarai = new TrainStation();
        manggarai.setId(1);
        manggarai.setName("Manggarai");
        // Only the id and name are set, and those are all the queries below need.
        viewModel.setStation(manggarai);
    }

    @After
    public void tearDown() {
        AppDatabase.destroyInstance();
    }

    /**
     * A destination of -1 stands for every destination, as the tests below use it. The mode and
     * time are set before observeSchedule is called.
     */
    private List<String> trains(ScheduleEntry.DayType mode, String time, int destStationId) throws Exception {
        viewModel.setSearchOption(mode);
        viewModel.setTime(time);
        LiveData<List<TrainScheduleDetail>> data = viewModel.observeSchedule(destStationId);
        final List<List<TrainScheduleDetail>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner, so the observer stays attached for the rest of
        // the test.
        data.observeForever(new Observer<List<TrainScheduleDetail>>() {
            @Override
            public void onChanged(List<TrainScheduleDetail> schedules) {
                seen.add(schedules);
            }
        });
        // Idles the main looper so the LiveData delivery runs, polling for up to 10 seconds. If
        // nothing arrives, seen.get(0) below throws.
        long end = System.currentTimeMillis() + 10000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> numbers = new ArrayList<>();
        // Only the first emitted list is used.
        for (TrainScheduleDetail detail : seen.get(0)) {
            numbers.add(detail.krlNo);
        }
        return numbers;
    }

    @Test
    public void fromAChosenHourForEveryDestination() throws Exception {
        List<String> expected = new ArrayList<>();
        expected.add("1003");
        expected.add("1002");
        expected.add("1004");
        // With 08.00 taken as 480 minutes, 1001 at 420 is dropped. 1003 (490), 1002 (500) and 1004
        // (1000) remain, in time order.
        assertEquals(expected, trains(ScheduleEntry.DayType.SPECIFIC, "08.00", -1));
    }

    @Test
    public void fromAChosenHourToOneDestination() throws Exception {
        List<String> expected = new ArrayList<>();
        expected.add("1002");
        expected.add("1004");
        // Destination 3 is Jakarta Kota, leaving 1002 at 500 and 1004 at 1000.
        assertEquals(expected, trains(ScheduleEntry.DayType.SPECIFIC, "08.00", 3));
    }

    @Test
    public void allDayToOneDestination() throws Exception {
        List<String> expected = new ArrayList<>();
        expected.add("1001");
        expected.add("1003");
        // All day ignores the time, so both Bogor-bound trains, 1001 and 1003, are listed.
        assertEquals(expected, trains(ScheduleEntry.DayType.ALLDAY, null, 2));
    }

    @Test
    public void nextTrainsCountFromNow() throws Exception {
        final int now = TimeUtils.nowInMinutes();
        final SupportSQLiteDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getWritableDatabase();
        Thread writer = new Thread(() -> {
            // One train two minutes before now and one two minutes after test the NEXT mode's
            // boundary.
            for (Object[] train : new Object[][]{{"2001", now - 2}, {"2002", now + 2}}) {
                db.execSQL("INSERT INTO train_schedule (train_no, train_type, time, line_id, station_id, dest_station_id) "
                        + "VALUES (?, 'Commuter Line', ?, 1, 1, 2)", train);
            }
        });
        writer.start();
        writer.join();
        List<String> next = trains(ScheduleEntry.DayType.NEXT, null, -1);
        assertTrue(next.contains("2002"));
        assertFalse(next.contains("2001"));
    }

    @Test
    public void allDayForEveryDestination() throws Exception {
        // Four is 1001, 1003, 1002 and 1004; 1005 and 1006 are never listed.
        assertEquals(4, trains(ScheduleEntry.DayType.ALLDAY, null, -1).size());
    }
}
