/*
 * Robolectric tests of the train screens, each started directly from an Intent after the cities
 * have been installed. The tap and texts helpers lay out a RecyclerView at a fixed 480 by 4000
 * pixels so its rows have views. tap then sends a finger's down and up events to one row, and
 * texts reads one TextView from each laid-out row. at grants the fine-location permission and
 * feeds a GPS fix, before the location-based screens are built. Tests wait on asynchronous loads
 * with RunningCentral.await, then check rows, colours, map markers, started Intents and returned
 * results.
 */
package net.pelnonor.komutta2.train.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.ui.map.RoomNearByMapActivity;
import net.pelnonor.komutta2.util.location.MapDefaults;
import net.pelnonor.komutta2.train.ui.map.RoomTrainMapActivity;
import net.pelnonor.komutta2.train.ui.viewmodel.NearPinMapActivityViewModel;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomStationScheduleActivityViewModel;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import central.RunningCentral;

/** The train screens started by Intent, on Jakarta's shipped trains, fares and stations. */
@RunWith(RobolectricTestRunner.class)
public class TrainStationScreensTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Before
    public void cities() {
        FreshApp.installCities();
    }

    /** Lays the list out and taps its row as a finger would. */
    static View tap(RecyclerView list, int position) {
        // A list inside a Robolectric activity has not necessarily been laid out. Measuring and
        // laying it out creates row views, so findViewByPosition returns a view instead of null.
        // The 4000-pixel height leaves room for all rows of these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands 5 pixels inside the row's top-left corner, so it falls within the row
        // and not on a neighbour.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down event followed 10 ms later by an up event at the same point is read as a tap by
        // the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work posted to the main looper, so the started Intent or result exists
        // when the helper returns.
        shadowOf(getMainLooper()).idle();
        return row;
    }

    /**
     * Returns the text of the given view id from every laid-out child, in child order from the
     * top. Only rows that fit within the 4000-pixel layout appear. The id must belong to a
     * TextView in each row, or the cast fails.
     */
    static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void at(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The screens read the location only when the permission is granted, and the test tells
        // the shadow application that it is.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time; the tests call this before building the screen that
        // reads the location.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void departuresListTheStationsTrainsFilterByDestinationKeepTheFavouriteAndOpenATrain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomStationScheduleActivity.class)
                .putExtra("station", "Manggarai").putExtra("range", ScheduleEntry.DayType.ALLDAY);
        RoomStationScheduleActivity screen = Robolectric.buildActivity(RoomStationScheduleActivity.class, intent).setup().get();
        RecyclerView trains = screen.findViewById(R.id.rcySchedule);
        RunningCentral.await(() -> trains.getAdapter() != null);
        // All eight trains calling at Manggarai are listed, in time order, with 05:18 first.
        assertEquals(8, trains.getAdapter().getItemCount());
        assertEquals("05:18", texts(trains, R.id.lblTime).get(0));
        assertEquals("KRL 1001 - KRL", texts(trains, R.id.lblKrlNo).get(0));
        // each train's own ends, whichever way it runs: 1001, 5001, 5002, 1002
        assertEquals(Arrays.asList("Jakarta Kota - Bogor", "Bekasi - Tanah Abang", "Tanah Abang - Bekasi",
                "Bogor - Jakarta Kota"), texts(trains, R.id.lblKrlLine).subList(0, 4));

        Spinner destinations = screen.findViewById(R.id.spnDestination);
        // The destinations of Manggarai's trains follow the "All" entry.
        assertEquals(Arrays.asList("All", "Bekasi", "Bogor", "Jakarta Kota", "Tanah Abang"), destinations(destinations));
        // Position 2 in the list above is Bogor, which leaves two trains.
        destinations.setSelection(2);
        RunningCentral.await(() -> trains.getAdapter().getItemCount() == 2);

        CompoundButton favourite = screen.findViewById(R.id.trainFavCb);
        // Checking the box stores the station as a favourite. The wait then queries the favorite
        // table directly until exactly one Manggarai row exists.
        favourite.setChecked(true);
        RunningCentral.await(() -> {
            try (Cursor row = AppDatabase.getDatabase(screen).getOpenHelper().getReadableDatabase().query(
                    "SELECT * FROM favorite WHERE name = ?", new Object[]{"Manggarai"})) {
                return row.getCount() == 1;
            }
        });

        // Position 1 is the second of the two Bogor-bound trains, since the filter above still
        // holds.
        tap(trains, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomStationScheduleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(8, detail.getIntExtra("item_id", 0));

        // at an end of a line only the other end is offered, and it lists the trains going there
        intent.putExtra("station", "Bogor");
        RoomStationScheduleActivity bogor = Robolectric.buildActivity(RoomStationScheduleActivity.class, intent).setup().get();
        RecyclerView fromBogor = bogor.findViewById(R.id.rcySchedule);
        RunningCentral.await(() -> fromBogor.getAdapter() != null);
        Spinner bogorDestinations = bogor.findViewById(R.id.spnDestination);
        assertEquals(Arrays.asList("All", "Jakarta Kota"), destinations(bogorDestinations));
        // Position 1 is Jakarta Kota, the only other end offered from Bogor.
        bogorDestinations.setSelection(1);
        RunningCentral.await(() -> fromBogor.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("KRL 1002 - KRL", "KRL 1004 - KRL"), texts(fromBogor, R.id.lblKrlNo));
    }

    /**
     * Lists every spinner item's toString in order, including the leading "All" entry.
     */
    private static List<String> destinations(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(spinner.getItemAtPosition(i).toString());
        }
        return names;
    }

    @Test
    public void aStationTheDataNoLongerHasShowsNoTrains() throws Exception {
        // as an old favourite opens it: next trains, no time
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomStationScheduleActivity.class)
                .putExtra("station", "Gone Station").putExtra("range", ScheduleEntry.DayType.NEXT);
        RoomStationScheduleActivity screen = Robolectric.buildActivity(RoomStationScheduleActivity.class, intent).setup().get();
        // the screen's own lookup of the station has answered (with nothing) once this one has
        final boolean[] answered = {false};
        // ViewModelProviders.of returns the activity's own stored instance, so this observer
        // shares the screen's view model.
        ViewModelProviders.of(screen).get(RoomStationScheduleActivityViewModel.class).getStation("Gone Station")
                .observeForever(station -> answered[0] = true);
        RunningCentral.await(() -> answered[0]);
        // With no station found, the screen never attaches an adapter to its list.
        assertNull(((RecyclerView) screen.findViewById(R.id.rcySchedule)).getAdapter());
    }

    @Test
    public void aTrainsRunShowsItsStopsAndFaresFromTheStartAndATappedStopOpensItsLineMap() throws Exception {
        // train 1001 at Manggarai (schedule row 3), towards Bogor
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomStationScheduleDetailActivity.class)
                .putExtra("item_id", 3);
        RoomStationScheduleDetailActivity screen = Robolectric.buildActivity(RoomStationScheduleDetailActivity.class, intent).setup().get();
        RecyclerView stops = screen.findViewById(R.id.rcyScheduleDetail);
        RunningCentral.await(() -> stops.getAdapter() != null);
        assertEquals("KRL 1001 - KRL", ((TextView) screen.findViewById(R.id.lblScheduleDetailR1)).getText().toString());
        assertEquals("Jakarta Kota-Bogor", ((TextView) screen.findViewById(R.id.lblScheduleDetailR2)).getText().toString());
        assertEquals(Arrays.asList("Jakarta Kota", "Juanda", "Manggarai", "Depok", "Bogor"), texts(stops, R.id.lblScheduleStation));
        // Stops up to and including Manggarai, where the rider boards, show no fare; the later
        // stops show one.
        assertEquals(Arrays.asList("", "", "", "3000", "5000"), texts(stops, R.id.lblFare));
        int highlight = screen.getResources().getColor(R.color.header_1);
        int fareChange = screen.getResources().getColor(R.color.fare_progressive);
        // Child 2 is Manggarai, the boarding stop, drawn with the header colour. Child 3 is Depok,
        // drawn with the fare_progressive colour.
        assertEquals(highlight, ((ColorDrawable) stops.getChildAt(2).getBackground()).getColor());
        assertEquals(fareChange, ((ColorDrawable) stops.getChildAt(3).getBackground()).getColor());

        // Position 4 is Bogor, so Bogor is sent as the selected station along with the train's
        // line name.
        tap(stops, 4);
        Intent mapIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomTrainMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("Jakarta Kota-Bogor", mapIntent.getStringExtra("lineName"));
        assertEquals("Bogor", mapIntent.getStringExtra("selectedStation"));

        RoomTrainMapActivity lineMap = Robolectric.buildActivity(RoomTrainMapActivity.class, mapIntent).setup().get();
        // The map is ready once its single line is drawn: this screen shows only the one line
        // named in the Intent.
        RunningCentral.await(() -> ReflectionHelpers.getField(lineMap, "map") != null
                && ((GoogleMap) ReflectionHelpers.getField(lineMap, "map")).getPolylines().size() == 1);
        GoogleMap map = ReflectionHelpers.getField(lineMap, "map");
        List<String> titles = new ArrayList<>();
        Marker bogor = null;
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            if ("Bogor".equals(marker.getTitle())) bogor = marker;
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Jakarta Kota", "Juanda", "Manggarai", "Depok", "Bogor")));
        // Bekasi is on another line, so no marker for it is expected on this map.
        assertFalse(titles.contains("Bekasi"));
        // bogor is assigned in the loop, so it is not effectively final. It is copied into a final
        // local so the method reference can capture it.
        Marker selected = bogor;
        RunningCentral.await(selected::isInfoWindowShown);
    }

    @Test
    public void nearbyStationsComeByDistanceFromTheUserAndOneOpensOnTheMap() throws Exception {
        // The location lies near Manggarai, which must therefore come first in the
        // distance-ordered list.
        at(-6.2110, 106.8510);   // by Manggarai
        RoomTrainNearByActivity screen = Robolectric.buildActivity(RoomTrainNearByActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcyNearBy);
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String first = texts(list, R.id.txtNearMe).get(0);
        assertEquals("Manggarai", first);

        tap(list, 0);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomNearByMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the tapped position and the same number of stations the list shows.
        assertEquals(0, map.getIntExtra("selectedPos", -1));
        assertEquals(list.getAdapter().getItemCount(), map.getParcelableArrayListExtra("nodes").size());
    }

    @Test
    public void thePlainPickerReturnsTheTappedStation() throws Exception {
        RoomSelectStationActivity picker = Robolectric.buildActivity(RoomSelectStationActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rcyStationName);
        RunningCentral.await(() -> list.getAdapter() != null);
        // The name is read from the tapped row itself, so the check does not depend on the list's
        // order.
        String name = ((TextView) tap(list, 2).findViewById(R.id.txtSingle)).getText().toString();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(name, shadowOf(picker).getResultIntent().getStringExtra("station_name"));
    }

    @Test
    public void theSecondPickerOffersTheFourNearestAndReturnsOne() throws Exception {
        at(-6.2110, 106.8510);
        RoomSelectStationActivity2 picker = Robolectric.buildActivity(RoomSelectStationActivity2.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // The list is only complete once the progress bar has gone, not when the adapter is first
        // attached.
        RunningCentral.await(() -> list.getAdapter() != null
                && picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((SingleFieldAdapter) list.getAdapter()).getItem(i));
        }
        // Sorting a copy by natural String order and comparing it with the original shows the
        // adapter lists names alphabetically.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);

        picker.findViewById(R.id.txtStationNearYou).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog near = ShadowAlertDialog.getLatestAlertDialog();
        // The near-you dialog offers four stations, nearest first, so Manggarai is item 0 for this
        // location.
        assertEquals(4, shadowOf(near).getItems().length);
        assertEquals("Manggarai", shadowOf(near).getItems()[0].toString());
        // Choosing a dialog item sets it as the picker's result straight away.
        shadowOf(near).clickOnItem(0);
        assertEquals("Manggarai", shadowOf(picker).getResultIntent().getStringExtra("station_name"));
    }

    @Test
    public void pickingNearAPinnedPointReturnsTheTappedStationThroughTheSecondPicker() throws Exception {
        RoomSelectStationActivity2 picker = Robolectric.buildActivity(RoomSelectStationActivity2.class).setup().get();
        // No location is set for this test; the on-map option starts NearPinMapActivity.
        picker.findViewById(R.id.txtOnMap).performClick();
        Intent pinIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(NearPinMapActivity.class.getName(), pinIntent.getComponent().getClassName());

        NearPinMapActivity pin = Robolectric.buildActivity(NearPinMapActivity.class, pinIntent).setup().get();
        // ViewModelProviders returns the activity's own view model, whose map becomes non-null
        // once the map is ready.
        NearPinMapActivityViewModel viewModel = ViewModelProviders.of(pin).get(NearPinMapActivityViewModel.class);
        RunningCentral.await(() -> viewModel.getMap() != null);
        GoogleMap map = viewModel.getMap();
        // The places widget is a framework fragment, so it is looked up through
        // getFragmentManager, not the support manager.
        PlaceAutocompleteFragment places = (PlaceAutocompleteFragment) pin.getFragmentManager().findFragmentById(R.id.aucPlaces);
        // predictions favour the city's own area
        assertEquals(MapDefaults.getDefaultBounds(), places.getBoundsBias());
        // Choosing a place supplies the point to pin, as a chosen prediction would.
        places.selectPlace("p1", "Stasiun Sudirman", "Jakarta",
                new LatLng(-6.2030, 106.8230));
        shadowOf(getMainLooper()).idle();
        pin.findViewById(R.id.btnShowNearPickPoint).performClick();
        shadowOf(getMainLooper()).idle();
        // the pin, and four stations each with a line from the pin
        assertEquals(5, map.getMarkers().size());
        assertEquals(4, map.getPolylines().size());
        Marker sudirman = null;
        for (Marker marker : map.getMarkers()) {
            if ("Sudirman".equals(marker.getTitle())) sudirman = marker;
        }
        // Selecting the Sudirman marker makes it the station that btnPick returns.
        map.clickMarker(sudirman);
        shadowOf(getMainLooper()).idle();
        pin.findViewById(R.id.btnPick).performClick();
        assertEquals("Sudirman", shadowOf(pin).getResultIntent().getStringExtra("station_name"));

        // The pin screen's result is fed back to the second picker, which passes the same
        // station_name on as its own result.
        shadowOf(picker).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        assertEquals("Sudirman", shadowOf(picker).getResultIntent().getStringExtra("station_name"));
    }
}
