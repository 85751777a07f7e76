/*
 * Tests the nearby check-in map, the two travel maps and the check-in settings by pushing
 * simulated GPS fixes and checking which markers, selected node and buttons follow. Setup installs
 * the cities and signs the rider in, but makes no check-in. The maps are read by reflection from
 * private fields named googleMap or map, and markers are told apart by their snippet, shelter or
 * station. As in the check-in page tests, started services run only when runServices is called,
 * and started activities are only checked as recorded intents.
 */
package net.pelnonor.komutta.ui.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.service.CheckOutService;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import central.RunningCentral;

/** The three check-in maps and the check-in settings. */
@RunWith(RobolectricTestRunner.class)
public class CheckInMapActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Before
    public void setUp() throws Exception {
        FreshApp.installCities();
        CheckInSupport.signIn(central);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the titles of markers whose snippet equals the given one; equals is called on the
     * argument, so a marker with a null snippet is skipped.
     */
    private static List<String> markers(GoogleMap map, String snippet) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void selectsTheNearestNodeChecksInThereAndShowsItsPictures() throws Exception {
        CheckInSupport.uploadPicture("Dukuh Atas 2");
        CheckInSupport.uploadPicture("Dukuh Atas 2");
        ActivityController<CheckInMapActivity> controller =
                Robolectric.buildActivity(CheckInMapActivity.class, new Intent()).setup();
        CheckInMapActivity activity = controller.get();
        // Dukuh Atas 1 is 71 m away, Dukuh Atas 2 52 m
        CheckInSupport.moveTo(-6.20078, 106.82318);
        // Reads a private field by name, so renaming that field breaks these tests.
        GoogleMap map = ReflectionHelpers.getField(activity, "googleMap");
        assertTrue(markers(map, "shelter").contains("Monas"));
        assertTrue(markers(map, "station").contains("Sudirman"));
        // Ragunan lies outside the nearby range, so it gets no marker here.
        assertFalse(markers(map, "shelter").contains("Ragunan"));
        assertEquals(1, map.getCircles().size());

        // Running the started services loads the selected node's name, check-in count and latest
        // picture.
        CheckInSupport.runServices();
        assertEquals("Dukuh Atas 2", text(activity, R.id.txtNodeName2));
        assertEquals("0 check-ins", text(activity, R.id.txtCheckInCount2));
        assertNotEquals(activity.getString(R.string.no_new_picture), text(activity, R.id.txtPicDate));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMorePic).getVisibility());

        Button checkIn = activity.findViewById(R.id.btnCheckinCheckout);
        assertEquals(activity.getString(R.string.checkin), checkIn.getText().toString());
        // The check-in should register a geofence named after the node, store a CHECKIN history
        // row and open the check-in page with the node as its name extra.
        checkIn.performClick();
        CheckInSupport.runServices();
        assertEquals("Dukuh Atas 2", LocationServices.getRegisteredGeofences().get(0).getRequestId());
        assertTrue(DatabaseManager.getInstance(activity).getHistoryDao()
                .findByNameAndType("Dukuh Atas 2", CIType.CHECKIN) != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Dukuh Atas 2", page.getStringExtra("name"));

        // On resume the map re-reads the count, and the button label changes from checkin to view.
        controller.pause().resume();
        CheckInSupport.runServices();
        assertEquals("1 check-ins", text(activity, R.id.txtCheckInCount2));
        assertEquals(activity.getString(R.string.view), checkIn.getText().toString());

        // checked out on the check-in page: back on the map the node is offered again
        activity.startService(new Intent(activity, CheckOutService.class).putExtra("node_name", "Dukuh Atas 2"));
        controller.pause().resume();
        CheckInSupport.runServices();
        assertEquals("0 check-ins", text(activity, R.id.txtCheckInCount2));
        assertEquals(activity.getString(R.string.checkin), checkIn.getText().toString());

        // More pictures is visible because two were uploaded; it opens the history for the
        // selected node.
        activity.findViewById(R.id.btnMorePic).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckinPictureHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Dukuh Atas 2", history.getStringExtra("node_name"));
    }

    @Test
    public void farFromEveryNodeNothingIsSelectedAndTheMenuShowsAllNodesOrTheSettings() throws Exception {
        CheckInMapActivity activity = Robolectric.buildActivity(CheckInMapActivity.class, new Intent()).setup().get();
        // This fix is far from every node: no markers, no check-in button, an empty node name and
        // no service started.
        CheckInSupport.moveTo(-6.3500, 106.7000);
        GoogleMap map = ReflectionHelpers.getField(activity, "googleMap");
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCheckinCheckout).getVisibility());
        assertEquals("", text(activity, R.id.txtNodeName2));
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedService());

        // The all-nodes menu adds markers even for distant nodes such as Ragunan, and the nearby
        // menu clears them again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_map_all_menu));
        assertTrue(markers(map, "shelter").contains("Ragunan"));
        assertTrue(markers(map, "station").contains("Sudirman"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_map_near_by_menu));
        assertTrue(map.getMarkers().isEmpty());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_map_settings));
        assertEquals(CheckInSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOnceOnlyRefreshSettingStopsFollowingTheRider() throws Exception {
        CheckInSettingsActivity settings = Robolectric.buildActivity(CheckInSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.checkin_settings_content);
        // The refresh setting defaults to 0; the value 2 is expected to make the map stop
        // following the rider after its first selection.
        ListPreference refresh = (ListPreference) fragment.findPreference("geofence_refresh");
        assertEquals("0", refresh.getValue());
        refresh.setValue("2");

        CheckInMapActivity activity = Robolectric.buildActivity(CheckInMapActivity.class, new Intent()).setup().get();
        CheckInSupport.moveTo(-6.1935, 106.8231);
        CheckInSupport.runServices();
        assertEquals("Bundaran HI", text(activity, R.id.txtNodeName2));
        // After a move to the Monas coordinates, the selection must still be Bundaran HI.
        CheckInSupport.moveTo(-6.1766, 106.8230);
        CheckInSupport.runServices();
        assertEquals("Bundaran HI", text(activity, R.id.txtNodeName2));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTravelMapsShowNodesAndCheckInWithAGeofence() throws Exception {
        CheckInVehicleActivity vehicle = Robolectric.buildActivity(CheckInVehicleActivity.class).setup().get();
        vehicle.findViewById(R.id.btnCTV).performClick();
        Intent travel = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(TravelMapActivity.class.getName(), travel.getComponent().getClassName());
        // the travel map at a station, the check-in page's travel map at a shelter
        Object[][] cases = {{TravelMapActivity.class, -6.2024, 106.8233, "Sudirman"},
                {CheckInMapActivity2.class, -6.1766, 106.8230, "Monas"}};
        for (Object[] c : cases) {
            // Unchecked cast from the table's Object cell; both rows hold Activity subclasses.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) c[0]).setup().get();
            CheckInSupport.moveTo((Double) c[1], (Double) c[2]);
            GoogleMap map = ReflectionHelpers.getField(activity, "map");
            assertTrue(markers(map, "shelter").contains("Dukuh Atas 1"));
            assertTrue(markers(map, "station").contains("Juanda"));
            CheckInSupport.runServices();
            assertEquals(c[3], text(activity, R.id.txtNodeName2));
            activity.findViewById(R.id.btnCheckinCheckout).performClick();
            CheckInSupport.runServices();
            List<Geofence> geofences = LocationServices.getRegisteredGeofences();
            // The last registered geofence is checked because the first pass has already left one
            // behind.
            assertEquals(c[3], geofences.get(geofences.size() - 1).getRequestId());
        }
    }

    /** Runs the panel's slide to its end (the frames a screen would draw). */
    private static void settle(SlidingUpPanelLayout panel) {
        // Twenty 100 ms steps give the slide two seconds of idle time and scroll computation to
        // finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            panel.computeScroll();
        }
    }

    @Test
    public void backCollapsesAnAnchoredPanelOnceThenLeavesTheTravelMaps() throws Exception {
        // On each screen, back on an anchored panel collapses it and keeps the screen open; a
        // second back press finishes it.
        for (Class<? extends Activity> screen : Arrays.asList(TravelMapActivity.class, CheckInMapActivity2.class, CheckInMapActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
            panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            settle(panel);
            assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());
            activity.onBackPressed();
            settle(panel);
            assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
