/*
 * Drives the trip screen end to end. It picks start and destination shelters through the search
 * dialog and the shelter picker, checks the markers and circle placed on the map, and starts the
 * trip service. It then feeds simulated GPS fixes and reads my_trip.db directly to see which
 * points were stored and whether a trip is flagged as running. The helpers share state:
 * startScreen fills map, and openPicker records pick so that answer can return the result for that
 * same request. The last test starts the service twice to show that a second start continues the
 * running trip.
 */
package net.pelnonor.komutta2.mytrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.pelnonor.komutta2.busway.ui.RoomSelectShelterActivity2;
import net.pelnonor.komutta2.mytrip.engine.MyTripService;
import net.pelnonor.komutta2.mytrip.search.TripSearchDialog;
import net.pelnonor.komutta2.mytrip.ui.viewmodel.MyTripActivitiyViewModel;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class MyTripActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the getMapAsync callback in startScreen; the tests count its markers and circles.
     */
    private GoogleMap map;
    /**
     * Set by openPicker and must be set before answer, which hands it to receiveResult so the
     * result matches the request.
     */
    private Intent pick;

    /** The shelter picker the dialog opened, started from its Intent. */
    private RoomSelectShelterActivity2 openPicker(Activity trip) {
        // Robolectric does not launch the picker, so it is built from the intent the dialog
        // recorded.
        pick = shadowOf(trip).getNextStartedActivity();
        assertEquals(RoomSelectShelterActivity2.class.getName(), pick.getComponent().getClassName());
        return Robolectric.buildActivity(RoomSelectShelterActivity2.class, pick).setup().get();
    }

    /** Hands the picker's answer back to the trip screen. */
    private String answer(Activity trip, RoomSelectShelterActivity2 select) {
        // The picker must already have finished with a result before that result can be read.
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        // Delivers the result to the trip screen as an activity result; the dialog then shows the
        // shelter name, as checked after the first pick.
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, result);
        return result.getStringExtra("shelter");
    }

    /** Answers the shelter picker the dialog opened with shelter n of the first corridor. */
    private String pickShelter(Activity trip, int n) throws Exception {
        RoomSelectShelterActivity2 select = openPicker(trip);
        RecyclerView list = select.findViewById(R.id.rcyShelterName);
        // Waits until the picker's list has loaded rows.
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();
        // Tapping row 0, the first corridor, inserts that corridor's shelters below it, so the
        // count grows.
        select.onItemClick(null, 0);
        // Waits until row 1 + n exists. For example, with n = 1 the count must pass before + 1,
        // which means at least three rows, so row 2 can be tapped.
        RunningCentral.await(() -> list.getAdapter().getItemCount() > before + n);
        select.onItemClick(null, 1 + n);
        return answer(trip, select);
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Rows of a query on my_trip.db, columns joined; empty while the service is still creating it. */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("my_trip.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    row.append(i == 1 ? ":" : ",").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        } catch (SQLiteException notYetCreated) {
            rows.clear();
        }
        return rows;
    }

    private List<String> storedPoints() {
        // Ordering by map_order makes the list follow the order in which points were recorded.
        return rows("SELECT map_order, latitude, longitude FROM trip_route ORDER BY map_order");
    }

    private int runningTrips() {
        return rows("SELECT name FROM my_trip WHERE is_running != 0").size();
    }

    private MyTripActivity startScreen() throws Exception {
        FreshApp.installCities();
        // Grants the location permission before the screen is built, so the screen and the service
        // can ask for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyTripActivity trip = Robolectric.buildActivity(MyTripActivity.class, new Intent(app, MyTripActivity.class))
                .setup().get();
        ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // getMapAsync answers later, so the screen is only handed back once the map is set.
        RunningCentral.await(() -> map != null);
        return trip;
    }

    /** Taps "add trip" and returns the search dialog it shows. */
    private AlertDialog addTrip(MyTripActivity trip) throws Exception {
        trip.findViewById(R.id.btnAddTrip).performClick();
        // The dialog fragment is found by its tag, and is awaited because it is shown through a
        // fragment transaction.
        RunningCentral.await(() -> trip.getSupportFragmentManager().findFragmentByTag("Search My Trip dialog") != null);
        TripSearchDialog dialog = (TripSearchDialog) trip.getSupportFragmentManager()
                .findFragmentByTag("Search My Trip dialog");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void aTripBetweenTwoPickedSheltersRecordsEachMoveOfTenMetresAndEnds() throws Exception {
        MyTripActivity trip = startScreen();
        AlertDialog alert = addTrip(trip);
        alert.findViewById(R.id.txtStart).performClick();
        // n = 0 picks the first shelter and n = 1 the second, which the assertion below expects to
        // be "Bekasi" and "Bundaran HI".
        String start = pickShelter(trip, 0);
        assertEquals(start, ((android.widget.TextView) alert.findViewById(R.id.txtStart)).getText().toString());
        alert.findViewById(R.id.txtDestination).performClick();
        String destination = pickShelter(trip, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Markers are counted only after idling, so just the markers added by the positive button
        // are compared.
        int before = map.getMarkers().size();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // each picked shelter is marked at its stop, and the route is drawn from the start
        assertEquals("Bekasi - Bundaran HI", start + " - " + destination);
        assertEquals(before + 2, map.getMarkers().size());
        assertEquals(new LatLng(-6.2483, 106.9900), map.getMarkers().get(before).getPosition());
        assertEquals(new LatLng(-6.1934, 106.8230), map.getMarkers().get(before + 1).getPosition());
        assertEquals(1, map.getCircles().size());
        // a name that no stop has gives no point
        assertNull(ViewModelProviders.of(trip).get(MyTripActivitiyViewModel.class).geocodeOrigin("Nowhere", "Busway"));

        trip.findViewById(R.id.btnStartTrip).performClick();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btnEndTrip).getVisibility());
        Intent started = shadowOf(trip).getNextStartedService();
        assertEquals(start, started.getStringExtra("start"));
        assertEquals(destination, started.getStringExtra("destination"));
        ServiceController<MyTripService> service = Robolectric.buildService(MyTripService.class, started)
                .create().startCommand(0, 1);
        RunningCentral.await(() -> runningTrips() == 1);

        int markers = map.getMarkers().size();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Worked distances: the second fix is 0.00005 degrees of latitude, about 5.5 m, from the
        // first. The third is 0.001 degrees, about 111 m, away. The fourth is another 0.001
        // degrees of latitude plus 0.0005 of longitude.
        double[][] path = {{-6.2000, 106.8000}, {-6.20005, 106.8000}, {-6.2010, 106.8000}, {-6.2020, 106.8005}};
        for (double[] p : path) {
            shadowOf(locations).simulateLocation(fix(p[0], p[1]));
            // Spaces the fixes 100 ms apart.
            Thread.sleep(100);
        }
        // the 5.5 m step is no move: three points, in order, a marker each
        RunningCentral.await(() -> storedPoints().size() == 3 && map.getMarkers().size() == markers + 3);
        // SQLite returns the doubles as text, so -6.2000 reads back as -6.2, and map_order runs 0,
        // 1, 2.
        assertEquals("[0:-6.2,106.8, 1:-6.201,106.8, 2:-6.202,106.8005]", storedPoints().toString());

        trip.findViewById(R.id.btnEndTrip).performClick();
        // The end button only records a stop request, so the test destroys the controller itself;
        // the running flag is then awaited back to 0.
        assertEquals(MyTripService.class.getName(), shadowOf(trip).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        RunningCentral.await(() -> runningTrips() == 0);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btnAddTrip).getVisibility());
    }

    @Test
    public void cancelStartsNoTripAndAStartAtMyLocationCarriesItsPoint() throws Exception {
        MyTripActivity trip = startScreen();
        AlertDialog alert = addTrip(trip);
        // Cancelling the dialog leaves a pending trip, which the cancel-trip button then discards
        // without starting any service.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        trip.findViewById(R.id.btnCancelTrip).performClick();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btnAddTrip).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.llStartTrip).getVisibility());
        assertEquals(null, shadowOf(trip).getNextStartedService());

        alert = addTrip(trip);
        alert.findViewById(R.id.txtStart).performClick();
        RoomSelectShelterActivity2 select = openPicker(trip);
        // The picker's my-location choice waits for a fix and finishes as soon as the simulated
        // one arrives, answering "My Location".
        select.findViewById(R.id.txtMyLocation).performClick();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(-6.1754, 106.8272));
        RunningCentral.await(select::isFinishing);
        assertEquals("My Location", answer(trip, select));
        alert.findViewById(R.id.txtDestination).performClick();
        String destination = pickShelter(trip, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int markers = map.getMarkers().size();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the pickup gets a marker and a circle at the point, the shelter its own marker
        assertEquals(markers + 2, map.getMarkers().size());
        assertEquals(-6.1754, map.getMarkers().get(markers).getPosition().latitude, 1e-9);
        assertEquals(1, map.getCircles().size());

        trip.findViewById(R.id.btnStartTrip).performClick();
        Intent started = shadowOf(trip).getNextStartedService();
        assertEquals("My Location", started.getStringExtra("start"));
        // The fix's coordinates travel with the start as the start_latlng extra.
        assertEquals(106.8272, ((LatLng) started.getParcelableExtra("start_latlng")).longitude, 1e-9);
        assertEquals(destination, started.getStringExtra("destination"));
    }

    @Test
    public void aSecondStartWhileATripRunsResumesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts the service directly with no screen, under the action string the service expects.
        Intent intent = new Intent(app, MyTripService.class).setAction("net.pelnonor.komutta2.mytrip.engine.RECEIVE_POSITION")
                .putExtra("start", "Harmoni").putExtra("destination", "Blok M");
        ServiceController<MyTripService> service = Robolectric.buildService(MyTripService.class, intent)
                .create().startCommand(0, 1);
        RunningCentral.await(() -> runningTrips() == 1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(-6.1650, 106.8200));
        RunningCentral.await(() -> storedPoints().size() == 1);

        // A second start with a different start name, start id 2, while the first trip still runs.
        service.withIntent(new Intent(intent).putExtra("start", "Kota")).startCommand(0, 2);
        shadowOf(locations).simulateLocation(fix(-6.1660, 106.8200));
        RunningCentral.await(() -> storedPoints().size() == 2);
        assertEquals(1, runningTrips());
        // Only one trip exists and it keeps its first name, so the second start made no new trip.
        assertEquals("[Harmoni - Blok M]", rows("SELECT name FROM my_trip").toString());
        // The new fix is appended at map_order 1 of the same route.
        assertEquals("1:-6.166,106.82", storedPoints().get(1));
        service.destroy();
        RunningCentral.await(() -> runningTrips() == 0);
    }
}
