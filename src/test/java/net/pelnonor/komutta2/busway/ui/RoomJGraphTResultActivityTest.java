/*
 * Tests the busway search result screens under Robolectric. Each test builds its activities from
 * intents shaped like the ones the hub sends, then reads adapter rows and taps them with synthetic
 * touches. It also checks the intents the taps start and the GoogleMap state, which it reads from
 * private fields by reflection. transferResult gives the common result intent, and tap and
 * layOutAndTap turn a row index into a click. assertStep, marker, shown and favourites keep the
 * assertions short. Every test calls FreshApp.installCities before building a screen, and the map
 * and picker tests also grant fine location first.
 */
package net.pelnonor.komutta2.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;

import net.pelnonor.komutta.busway.adapter.BusWayStatusAdapter;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta2.busway.ui.map.BWMapActivity2;
import net.pelnonor.komutta2.busway.ui.map.JGraphtResultMapActivity;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.StopDetails;
import java.util.List;
import net.pelnonor.komutta2.busway.ui.map.RoomJGraphTResultMapActivity;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDateTime;

import central.RunningCentral;

/** The search result list and its map, started with the extras the hub puts. */
@RunWith(RobolectricTestRunner.class)
public class RoomJGraphTResultActivityTest {
    /**
     * A JUnit rule, so it wraps every test in the class; each test still calls
     * FreshApp.installCities itself before building a screen.
     */
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** The extras RoomTabbedBuswayActivity.receiveFinishSearch puts for the transfer search. */
    static Intent transferResult() {
        // The other tests reuse this intent: one overrides start, destination, size and path for a
        // walkway trip, and one swaps the target class with setClass while keeping every extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomJGraphTResultActivity.class);
        intent.putExtra(ExtraKeys.start, "Pulo Gadung");
        intent.putExtra(ExtraKeys.destination, "Blok M");
        // Eight matches the eight stops of TRANSFER_PATH, and the first test expects the size
        // header to read "8 " followed by the stops string.
        intent.putExtra(ExtraKeys.size, 8);
        intent.putExtra(ExtraKeys.distance, 17.5);
        // The time is sent as the ISO text from LocalDateTime.toString, not as a Serializable
        // extra, so the receiving screen must parse a String.
        intent.putExtra("datetime", LocalDateTime.of(2018, 7, 2, 10, 0).toString());
        // putStringArrayListExtra takes an ArrayList, and Arrays.asList gives only a fixed-size
        // List, so the path is copied into a new ArrayList.
        intent.putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(RoomTabbedBuswayActivityTest.TRANSFER_PATH)));
        return intent;
    }

    /**
     * getChildAt counts views that are attached now, not adapter positions, so the list must be
     * laid out first; layOutAndTap does that. Example: a child at left 0, width 480, top 100 and
     * height 50 is touched at x 240, y 125, its centre.
     */
    static void tap(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, so the gesture is a short tap rather than a
        // drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs any click work the list posted, so the caller finds the
        // started activity straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares a step's status, colour text and label; the callers pass a null colour for SWITCH
     * and WALK rows.
     */
    static void assertStep(BWResultValues2 step, BWResultValues2.Status status, String color, String label) {
        assertEquals(status, step.getStatus());
        assertEquals(color, step.getColor());
        assertEquals(label, step.getLabel());
    }

    @Test
    public void resultListLabelsEachStepSavesTheTripAndOpensTheMap() throws Exception {
        // Installs the city data before the activity is built, since the screen reads its stops
        // when it is created.
        FreshApp.installCities();
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        RoomJGraphTResultActivity activity = Robolectric.buildActivity(RoomJGraphTResultActivity.class, transferResult()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The condition tests the adapter for null before counting, so it can be checked before
        // the list has an adapter at all.
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        BusWayStatusAdapter adapter = (BusWayStatusAdapter) list.getAdapter();
        // The eight-stop path puts Pulo Gadung at row 0, Monas at row 3 and Blok M at row 7. So
        // the START row carries the Koridor 2 colour, the SWITCH at Monas has no colour, and the
        // END row carries the Koridor 1 colour.
        assertStep(adapter.getItem(0), BWResultValues2.Status.START, "#2E3192", "From Pulo Gadung take Koridor 2");
        assertStep(adapter.getItem(3), BWResultValues2.Status.SWITCH, null, "Switch to Koridor 1 at Monas");
        assertStep(adapter.getItem(7), BWResultValues2.Status.END, "#D31F26", "Get off at Blok M");
        // The header joins the size extra, 8, with the stops string, so a different size extra
        // changes this text.
        assertEquals("8 " + activity.getString(R.string.stops), ((TextView) activity.findViewById(R.id.txtSearchResultSize)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.chkBWFav)).performClick();
        // The favourite is stored under the name "start - destination", here "Pulo Gadung - Blok
        // M".
        AppDatabase db = AppDatabase.getDatabase(activity);
        RunningCentral.await(() -> {
            // The cursor closes on each check, and a count of exactly 1 means one click saves the
            // trip once, with no duplicate row.
            try (Cursor c = db.query("SELECT name FROM favorite WHERE name = ?", new Object[]{"Pulo Gadung - Blok M"})) {
                return c.getCount() == 1;
            }
        });

        // Row 3 is Monas, so the map screen should open centred on that stop.
        RoomJGraphTResultActivityTest.layOutAndTap(list, 3);
        // getNextStartedActivity removes the intent it returns, so later checks see only intents
        // started after this one.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomJGraphTResultMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Monas", map.getStringExtra("selected_shelter"));
        // The map gets the whole path as "shelters" along with the chosen stop.
        assertEquals(Arrays.asList(RoomTabbedBuswayActivityTest.TRANSFER_PATH), map.getStringArrayListExtra("shelters"));

        // Blok M to Ragunan: Koridor 1 to Dukuh Atas 1, the walkway to Dukuh Atas 2, then Koridor 6
        Intent walkway = transferResult().putExtra(ExtraKeys.start, "Blok M").putExtra(ExtraKeys.destination, "Ragunan")
                .putExtra(ExtraKeys.size, 6).putStringArrayListExtra("path", new ArrayList<>(Arrays.asList("Blok M",
                        "Bundaran Senayan", "Dukuh Atas 1", "Dukuh Atas 2", "Kuningan Timur", "Ragunan")));
        // The six stops start at Blok M and change at the walkway between Dukuh Atas 1 and Dukuh
        // Atas 2.
        RecyclerView steps = Robolectric.buildActivity(RoomJGraphTResultActivity.class, walkway).setup().get()
                .findViewById(R.id.recyclerview);
        // Six stops make seven rows, because the walkway adds a WALK row of its own.
        RunningCentral.await(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 7);
        BusWayStatusAdapter walk = (BusWayStatusAdapter) steps.getAdapter();
        // Rows 0 to 2 cover Blok M, Bundaran Senayan and Dukuh Atas 1, so row 3 is the walk and
        // row 4 the switch to Koridor 6 at Dukuh Atas 2.
        assertStep(walk.getItem(3), BWResultValues2.Status.WALK, null, "Get off at Dukuh Atas 1 then walk to Dukuh Atas 2");
        assertStep(walk.getItem(4), BWResultValues2.Status.SWITCH, null, "Switch to Koridor 6 at Dukuh Atas 2");
    }

    /**
     * Finds the first marker whose title matches; a missing one fails the test with its title in
     * the message, so a plain call also works as an assertion.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Unlike the earlier screens, the map reads the path and the chosen stop straight from its own
     * extras.
     */
    @Test
    public void resultMapDrawsThePathCentresOnTheChosenStopAndDotsFromMyLocation() throws Exception {
        FreshApp.installCities();
        // Fine location is granted before the map screen is built, because the test checks a line
        // drawn from a given start location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomJGraphTResultMapActivity.class);
        intent.putStringArrayListExtra("shelters", new ArrayList<>(Arrays.asList(RoomTabbedBuswayActivityTest.TRANSFER_PATH)));
        intent.putExtra("selected_shelter", "Senen");
        // The user's position is passed as a Parcelable LatLng in "start_latlng", and the dotted
        // line must begin exactly at it.
        LatLng me = new LatLng(-6.1850, 106.9100);
        intent.putExtra("start_latlng", me);
        RoomJGraphTResultMapActivity activity = Robolectric.buildActivity(RoomJGraphTResultMapActivity.class, intent).setup().get();
        // The map is held in a private field named "map"; renaming that field breaks these
        // reflective reads.
        RunningCentral.await(() -> ReflectionHelpers.getField(activity, "map") != null);
        GoogleMap map = ReflectionHelpers.getField(activity, "map");
        // More than 8 markers means at least one more than the eight path stops. The size check
        // runs first, so marker() is called only once markers exist.
        RunningCentral.await(() -> map.getMarkers().size() > 8 && marker(map, "Senen").isInfoWindowShown());

        // marker() throws on a missing title, so this loop asserts that each of the eight path
        // stops has a marker.
        for (String stop : RoomTabbedBuswayActivityTest.TRANSFER_PATH) {
            marker(map, stop);
        }
        // The camera must end up on the chosen stop, Senen, not on the first stop of the path.
        assertEquals(marker(map, "Senen").getPosition(), map.getCameraPosition().target);
        // The |= keeps the flag once any polyline matches. A match needs a stroke pattern and a
        // first point at the user's position. Its second point must be at Pulo Gadung, the first
        // stop of the path.
        boolean dotted = false;
        for (Polyline line : map.getPolylines()) {
            dotted |= line.getPattern() != null && line.getPoints().get(0).equals(me)
                    && line.getPoints().get(1).equals(marker(map, "Pulo Gadung").getPosition());
        }
        assertTrue(dotted);
    }

    /**
     * Counts favourite rows matching both name and param; corridor favourites use a param such as
     * "none,2".
     */
    static int favourites(AppDatabase db, String name, String param) {
        // Try-with-resources closes the cursor, because this runs again on every check of an await
        // condition.
        try (Cursor c = db.query("SELECT id FROM favorite WHERE name = ? AND param = ?", new Object[]{name, param})) {
            return c.getCount();
        }
    }

    @Test
    public void corridorStopsFromAFavouriteShowBothDirectionsToggleTheFavouriteAndOpenTheMap() throws Exception {
        FreshApp.installCities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // as RoomFavoriteActivity opens a corridor favourite "none,2"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BWRouteActivity2.class);
        // The corridor id is sent as an Integer, the same way a saved favourite "none,2" opens
        // corridor 2.
        intent.putExtra("corridor_id", Integer.valueOf(2));
        BWRouteActivity2 route = Robolectric.buildActivity(BWRouteActivity2.class, intent).setup().get();
        RecyclerView stops = route.findViewById(R.id.recyclerview);
        RunningCentral.await(() -> stops.getAdapter() != null);
        // Corridor 2 shows its name and its end stops, and the favourite is saved under that
        // end-stop name.
        assertEquals("Koridor 2", ((TextView) route.findViewById(R.id.lblSelectedNo)).getText().toString());
        assertEquals("Pulo Gadung - Harmoni", ((TextView) route.findViewById(R.id.lblSelectedNo2)).getText().toString());
        // "Main", 5 stops, "Reverse", 5 stops
        assertEquals(12, stops.getAdapter().getItemCount());

        // One checkbox both saves and removes the corridor favourite.
        CheckBox favourite = route.findViewById(R.id.chkBWFav);
        AppDatabase db = AppDatabase.getDatabase(route);
        // The first click must leave exactly one row, and the second must remove it. Waiting for 1
        // and then for 0 proves both writes happen, in that order.
        favourite.performClick();
        RunningCentral.await(() -> favourites(db, "Pulo Gadung - Harmoni", "none,2") == 1);
        favourite.performClick();
        RunningCentral.await(() -> favourites(db, "Pulo Gadung - Harmoni", "none,2") == 0);

        // Row 0 is the "Main" header and rows 1 to 5 are the stops, so row 3 is the third stop:
        // Pulo Gadung, Cempaka Timur, Senen.
        layOutAndTap(stops, 3);
        Intent mapIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BWMapActivity2.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("Senen", mapIntent.getStringExtra("selected_shelter"));
        // The intent this tap started is the one used to build the map screen.
        BWMapActivity2 mapScreen = Robolectric.buildActivity(BWMapActivity2.class, mapIntent).setup().get();
        RunningCentral.await(() -> ReflectionHelpers.getField(mapScreen, "map") != null);
        GoogleMap map = ReflectionHelpers.getField(mapScreen, "map");
        // The condition needs exactly two polylines and Senen's info window open before the camera
        // is checked.
        RunningCentral.await(() -> map.getPolylines().size() == 2 && shown(map, "Senen"));
        assertEquals(marker(map, "Senen").getPosition(), map.getCameraPosition().target);
    }

    /**
     * True when any marker with this title has its info window open. It returns false instead of
     * throwing when no marker matches, so it can sit in a wait condition before the markers are
     * drawn.
     */
    static boolean shown(GoogleMap map, String title) {
        boolean shown = false;
        for (Marker m : map.getMarkers()) {
            shown |= title.equals(m.getTitle()) && m.isInfoWindowShown();
        }
        return shown;
    }

    /**
     * The fixed layout gives the rows real bounds, which tap needs to find the centre of a row.
     */
    static void layOutAndTap(RecyclerView list, int position) {
        RoomTabbedBuswayActivityTest.layOut(list);
        tap(list, position);
    }

    /**
     * Collects each StopDetails posted on BusProvider.BUS; the test reads the list only after the
     * worker has finished and the main looper is idle.
     */
    public static class Results {
        final List<StopDetails> found = new ArrayList<>();

        /**
         * Otto finds subscribers through this annotation on a public method with one parameter,
         * and that parameter's type picks the events it receives.
         */
        @com.squareup.otto.Subscribe
        public void receive(StopDetails details) {
            found.add(details);
        }
    }

    @Test
    public void olderSearchServiceFindsTheTransferAndItsResultScreensShowIt() throws Exception {
        FreshApp.installCities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The older service takes the same start and destination extras as the newer one.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchWithNearService.class);
        search.putExtra(ExtraKeys.start, "Pulo Gadung");
        search.putExtra(ExtraKeys.destination, "Blok M");
        // The service is only created, not started, and the test then calls onHandleIntent itself.
        SearchWithNearService service = Robolectric.buildService(SearchWithNearService.class, search).create().get();
        Results results = new Results();
        // The collector is registered before the search runs, so the result posted during the
        // search reaches it.
        BusProvider.BUS.register(results);
        // onHandleIntent is protected, so it is called by reflection, on a separate thread as an
        // IntentService would call it.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, search)));
        worker.start();
        // join waits for the search to end, and idling then runs anything it queued on the main
        // looper before the checks.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // BUS is static, so unregistering keeps this collector from getting posts from later
        // tests.
        BusProvider.BUS.unregister(results);
        service.onDestroy();
        // Exactly one result is expected, and its tags must be the eight transfer stops in order.
        assertEquals(1, results.found.size());
        assertEquals(Arrays.asList(RoomTabbedBuswayActivityTest.TRANSFER_PATH), results.found.get(0).getTags());

        Intent intent = transferResult();
        // The same extras drive the older result screen; only the target class changes.
        intent.setClass(RuntimeEnvironment.getApplication(), JGraphtResultActivity2.class);
        JGraphtResultActivity2 activity = Robolectric.buildActivity(JGraphtResultActivity2.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        BusWayStatusAdapter adapter = (BusWayStatusAdapter) list.getAdapter();
        assertStep(adapter.getItem(3), BWResultValues2.Status.SWITCH, null, "Switch to Koridor 1 at Monas");
        // Row 2 is Senen, the third stop, and the map then shows the eight path markers with
        // Senen's window open.
        layOutAndTap(list, 2);
        Intent mapIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JGraphtResultMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        JGraphtResultMapActivity mapScreen = Robolectric.buildActivity(JGraphtResultMapActivity.class, mapIntent).setup().get();
        RunningCentral.await(() -> ReflectionHelpers.getField(mapScreen, "map") != null);
        GoogleMap map = ReflectionHelpers.getField(mapScreen, "map");
        RunningCentral.await(() -> map.getMarkers().size() == 8 && shown(map, "Senen"));
    }

    @Test
    public void olderPickerReturnsMyLocationFromTheLocationStandIn() throws Exception {
        FreshApp.installCities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SelectShelterActivity2 picker = Robolectric.buildActivity(SelectShelterActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectShelterActivity2.class)).setup().get();
        RecyclerView tree = picker.findViewById(R.id.rcyShelterName);
        RunningCentral.await(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        // The tap asks for the current position, and moveTo then delivers one.
        picker.findViewById(R.id.txtMyLocation).performClick();
        RoomBwNearByActivityTest.moveTo(-6.1770, 106.8232);
        // The picker finishes only after a location arrives, so the result intent is read once it
        // is finishing.
        RunningCentral.await(() -> picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("My Location", picked.getStringExtra("shelter"));
        // The result carries the fixed label "My Location" and the exact point given to moveTo.
        assertEquals(new LatLng(-6.1770, 106.8232), picked.getParcelableExtra("latlng"));
    }

    @Test
    public void pickerReturnsATypedSuggestionOrMyLocation() throws Exception {
        FreshApp.installCities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), RoomSelectShelterActivity2.class);
        RoomSelectShelterActivity2 picker = Robolectric.buildActivity(RoomSelectShelterActivity2.class, pick).setup().get();
        // Typing into this field filters the shelter names, and picking a suggestion returns it as
        // the result.
        android.widget.AutoCompleteTextView input = picker.findViewById(R.id.aucNodeName);
        RunningCentral.await(() -> input.getAdapter() != null);
        // "Blok" matches only one shelter name, so the count of 1 the test waits for next confirms
        // the filter has run.
        input.setText("Blok");
        // the filter answers from its own thread; the sandbox window never has focus, so show the list as focus would
        RunningCentral.await(() -> input.getAdapter().getCount() == 1);
        // showDropDown opens the suggestion popup by hand.
        input.showDropDown();
        // mPopup is a private field of AutoCompleteTextView, read so the test can reach the
        // popup's ListView.
        android.widget.ListView suggestions = ReflectionHelpers.<android.widget.ListPopupWindow>getField(input, "mPopup").getListView();
        // A click on row 0 picks "Blok M", which the picker returns with RESULT_OK.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Blok M", shadowOf(picker).getResultIntent().getStringExtra("shelter"));

        // A second picker built from the same intent checks the "My Location" path on its own.
        RoomSelectShelterActivity2 picker2 = Robolectric.buildActivity(RoomSelectShelterActivity2.class, pick).setup().get();
        picker2.findViewById(R.id.txtMyLocation).performClick();
        RoomBwNearByActivityTest.moveTo(-6.1770, 106.8232);
        RunningCentral.await(() -> picker2.isFinishing());
        Intent picked = shadowOf(picker2).getResultIntent();
        assertEquals("My Location", picked.getStringExtra("shelter"));
        assertEquals(new LatLng(-6.1770, 106.8232), picked.getParcelableExtra("latlng"));
    }
}
