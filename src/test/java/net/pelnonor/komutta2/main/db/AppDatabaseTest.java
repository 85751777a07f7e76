/*
 * Checks Room's queries against the prebaked city database installed from the app's own file, one
 * query per data family: busway, angkot, train, taxi, lookup and favourites, plus switching city.
 * All database work shares one single-thread executor. Room's disk tasks reach it through the
 * ArchTaskExecutor delegate, blocking DAO calls through onDisk. LiveData results are read by
 * valueOf, which uses settle to alternate between that executor and the main looper. Setup must
 * set the delegate and install the file before getDatabase. Teardown destroys the instance before
 * clearing the delegate and stopping the thread.
 */
package net.pelnonor.komutta2.main.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pelnonor.komutta.database.PreBakedDbInstaller;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.Direction;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.busway.data.db.RouteStop;
import net.pelnonor.komutta2.busway.data.db.TripRecord;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.summary.TaxiSummary;
import net.pelnonor.komutta2.train.fare.model.LineStation;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Room (AppDatabase_Impl and the DAO impls) on the shipped Jakarta file, installed as MainMenu's
 * DatabaseUpdateTask installs it: one query per data family.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * One thread serves both Room's disk tasks and onDisk, so work runs in submission order;
     * settle relies on a no-op queued last finishing only after everything before it.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();
    /**
     * Reassigned when a test switches city, so teardown destroys whichever database is current.
     */
    private AppDatabase db;

    @Before
    public void openCurrentCity() {
        // Room's disk work on one background thread; LiveData values reach the main looper
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            // Room's background queries and invalidation checks land on the shared disk thread.
            @Override public void executeOnDiskIO(Runnable runnable) { disk.execute(runnable); }
            @Override public void postToMainThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
            // LiveData checks the thread through this; test code runs on Robolectric's main looper
            // thread, so observeForever is allowed there.
            @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The city file must be in place before getDatabase, so Room opens the installed data.
        new PreBakedDbInstaller(context).install(CityUtil.getCityDbName(context));
        db = AppDatabase.getDatabase(context);
    }

    @After
    public void close() {
        // Dropping the singleton makes the next test's getDatabase open anew; the default executor
        // comes back and the disk thread is stopped.
        AppDatabase.destroyInstance();
        ArchTaskExecutor.getInstance().setDelegate(null);
        disk.shutdownNow();
    }

    @Test
    public void buswayCorridorsStopsAndDirectTrip() throws Exception {
        List<String> mainCorridors = new ArrayList<>();
        // Filters corridors by the MAIN type value; exactly these three names, in this order, are
        // expected.
        for (StopItem corridor : onDisk(() -> db.getBusCorridorDao().getNodesByCorridor(CType.MAIN.getValue()))) {
            mainCorridors.add(corridor.getName());
        }
        assertEquals(Arrays.asList("Koridor 1", "Koridor 2", "Koridor 6"), mainCorridors);

        // Corridor 1 in the MAIN direction has 7 stops, from Blok M (a real node) to Kota.
        List<RouteStop> stops = onDisk(() -> db.getBusRouteDao().getStops(1, Direction.MAIN.getValue()));
        assertEquals(7, stops.size());
        assertEquals("Blok M", stops.get(0).nodeName);
        // Coordinates are stored and compared as strings.
        assertEquals("-6.2436", stops.get(0).latitude);
        assertEquals(NodeType.REAL.getValue(), stops.get(0).dType);
        assertEquals("Kota", stops.get(6).nodeName);
        assertEquals(7, stops.get(6).mapOrder);

        // Blok M (node 1) to Kota (node 8) on one MAIN corridor, and the stops of that trip
        final List<TripRecord> trips = onDisk(() -> db.getBusRouteDao().getSegments(1, 8,
                new Integer[]{CType.MAIN.getValue()}));
        // Exactly one MAIN corridor links the two nodes.
        assertEquals(1, trips.size());
        final TripRecord trip = trips.get(0);
        assertEquals("Koridor 1", trip.corridorName);
        assertEquals("00:00-23:59", trip.opHours);
        // The stop names of the trip come from its corridor between mapOrder1 and mapOrder2; only
        // membership is checked, not order.
        List<String> tripStops = onDisk(() -> db.getBusRouteDao().getNames((int) trip.corridorId,
                trip.mapOrder1, trip.mapOrder2));
        assertTrue(tripStops.containsAll(Arrays.asList("Blok M", "Bundaran HI", "Harmoni", "Kota")));
    }

    @Test
    public void angkotRoutesOfATrayekType() throws Exception {
        // findByType returns LiveData, so its value is read through valueOf.
        List<AngkotStop> angkots = valueOf(db.getAngkotTrayekDao().findByType(TrayekType.ANGKOT.getValue()));
        assertEquals(1, angkots.size());
        AngkotStop mikrolet = angkots.get(0);
        assertEquals("M09", mikrolet.getVehicleNo());
        assertEquals("Mikrolet", mikrolet.getVehicleName());

        List<RouteStop> stops = onDisk(() -> db.getAngkotRouteDao().findRoutes(mikrolet.getId(),
                Direction.MAIN.getValue()));
        // Sorting by mapOrder makes indexes follow the route, so index 2 is the dummy node and
        // index 4 the last stop.
        Collections.sort(stops, new Comparator<RouteStop>() {
            @Override
            public int compare(RouteStop a, RouteStop b) {
                return a.mapOrder - b.mapOrder;
            }
        });
        assertEquals(5, stops.size());
        assertEquals("Tanah Abang", stops.get(0).nodeName);
        assertEquals(NodeType.DUMMY.getValue(), stops.get(2).dType);
        assertEquals("Kebayoran Lama", stops.get(4).nodeName);
    }

    @Test
    public void trainStationsAndLines() throws Exception {
        // Asking for REAL nodes leaves the dummy station out of the 9 names.
        List<String> stations = valueOf(db.getTrainStationDao().getStationNamesByLine(NodeType.REAL.getValue()));
        assertEquals(9, stations.size());
        assertFalse(stations.contains("Dummy Lenteng Agung"));

        List<String> cikarangLine = new ArrayList<>();
        for (LineStation station : onDisk(() -> db.getTrainLineStationDao().findStationsByLine(2))) {
            cikarangLine.add(station.nodeName);
        }
        assertEquals(Arrays.asList("Bekasi", "Jatinegara", "Manggarai", "Sudirman", "Tanah Abang"), cikarangLine);
    }

    @Test
    public void trainSchedulesAndFares() throws Exception {
        // from Manggarai (3) towards Bogor (6), leaving from 17:00 on
        List<TrainScheduleDetail> departures = valueOf(db.getTrainScheduleDao().getLiveSchedulesByRange(3, 17 * 60, 6));
        assertEquals(1, departures.size());
        assertEquals("1003", departures.get(0).krlNo);
        assertEquals(1038, departures.get(0).timeMinutes);
        assertEquals("Jakarta Kota-Bogor", departures.get(0).route);

        // The fare is looked up by station names, not ids.
        assertEquals(5000, onDisk(() -> db.getTrainFareDao().findByStations("Manggarai", "Bogor")).getFare());
    }

    @Test
    public void taxisAndTheirPhones() throws Exception {
        assertEquals(Arrays.asList("Blue Bird", "Express"), valueOf(db.getTaxiDao().getAllTaxiNames()));
        TaxiSummary blueBird = valueOf(db.getTaxiDao().getTaxiByName("Blue Bird"));
        // The taxi's id from the summary selects its 2 phone rows.
        List<TaxiDetail> phones = valueOf(db.getTaxiPhoneDao().getPhonesForTaxi(blueBird.getId()));
        assertEquals(2, phones.size());
        assertEquals("(021) 794 1234", phones.get(0).phone);
        assertEquals("Blue Bird", phones.get(0).name);
    }

    @Test
    public void cityContentMenu() throws Exception {
        // The Menu content is a JSON object of per-mode counts.
        JSONObject menu = new JSONObject(valueOf(db.getLookupDao().getContentByName("Menu")));
        assertEquals(7, menu.getInt("Busway"));
        assertEquals(2, menu.getInt("Train"));
    }

    @Test
    public void favouriteAddedAndRemoved() throws Exception {
        // Every emitted value is recorded; the last element is the current state.
        final List<Favorite2> seen = new ArrayList<>();
        LiveData<Favorite2> live = db.getFavoriteDao().getByTypeAndName(FavType.BUSWAY.getValue(), "Koridor 1");
        live.observeForever(new Observer<Favorite2>() {
            @Override
            public void onChanged(Favorite2 favorite) {
                seen.add(favorite);
            }
        });
        settle();
        // Before any insert the query emits null.
        assertNull(last(seen));

        final Favorite2 favorite = new Favorite2();
        favorite.setName("Koridor 1");
        favorite.setType(FavType.BUSWAY.getValue());
        favorite.setParam("none,1");
        // Insert returns the new row id, which must be positive; settling then lets Room's
        // invalidation emit the new row.
        assertTrue(onDisk(() -> db.getFavoriteDao().insert(favorite)) > 0);
        settle();
        assertEquals("none,1", last(seen).getParam());
        assertEquals(1, onDisk(() -> db.getFavoriteDao().getAllByType(FavType.BUSWAY.getValue())).size());

        // The Callable must return a value, hence the null.
        onDisk(() -> {
            db.getFavoriteDao().deleteByTypeAndName(FavType.BUSWAY.getValue(), "Koridor 1");
            return null;
        });
        settle();
        assertNull(last(seen));
    }

    @Test
    public void switchingCityOpensTheOtherCitysFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String bandung = CityUtil.getDbFileName("Bandung");
        new PreBakedDbInstaller(context).install(bandung);
        // The Bandung file is installed first, then switchDatabase replaces db, so later queries
        // and teardown use the Bandung instance.
        db = AppDatabase.switchDatabase(context, bandung);
        JSONObject menu = new JSONObject(valueOf(db.getLookupDao().getContentByName("Menu")));
        // Bandung's menu lists no trains.
        assertEquals(0, menu.getInt("Train"));
        assertEquals("(022) 756 1234", valueOf(db.getTaxiPhoneDao().getPhonesForTaxi(1)).get(0).phone);
    }

    /** Runs a blocking DAO call off the main thread, as the app's executors do. */
    private <T> T onDisk(Callable<T> call) throws Exception {
        // Blocks until the call finishes on the disk thread; a failure there resurfaces as an
        // ExecutionException.
        return disk.submit(call).get();
    }

    /** Lets pending disk work and the main looper run until LiveData values have arrived. */
    private void settle() throws Exception {
        // Each round drains queued disk work and then runs posted main-looper tasks; three rounds
        // cover chains like invalidation, re-query, then the posted value.
        for (int i = 0; i < 3; i++) {
            onDisk(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Observes, settles, then detaches; it fails if nothing was emitted and returns the latest
     * value.
     */
    private <T> T valueOf(LiveData<T> live) throws Exception {
        final List<T> values = new ArrayList<>();
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                values.add(value);
            }
        };
        live.observeForever(observer);
        settle();
        live.removeObserver(observer);
        assertFalse(values.isEmpty());
        return last(values);
    }

    private static <T> T last(List<T> values) {
        // Needs a non-empty list; an empty one throws IndexOutOfBoundsException.
        return values.get(values.size() - 1);
    }
}
