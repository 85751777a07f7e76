/*
 * Walks the older busway route search end to end under Robolectric, building each screen from the
 * intent the one before it started, so every test follows a user's path across screens. Started
 * activities, services and results are read back from shadows and never launched for real. Work
 * posted by the search service, map callbacks and location updates is run by idling the main
 * looper. The search service is run by calling its onHandleIntent directly, which puts the result
 * screen's intent on the search activity. mapOf is the shared way to fetch a GoogleMap at once so
 * its markers can be checked.
 */
package net.pelnonor.komutta.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.map.NearByMapActivity;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The older route search: the search screen, the shelter picker and the two result screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchRouteActivityTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Before
    public void install() {
        // Runs before each test, inside the rule, so every screen built afterwards reads the
        // installed city data.
        FreshApp.installCities();
    }

    @Test
    public void pickedShelterAndTypedDestinationRunTheSearchAndOpenItsResult() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        SearchRouteActivity search = Robolectric.buildActivity(SearchRouteActivity.class).setup().get();
        search.findViewById(R.id.btnBrowseStart).performClick();
        // The recorded request is kept as pick because receiveResult below needs the same intent
        // to route the answer back.
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(SelectShelterActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the very intent the search screen asked for, as the system
        // would launch it.
        Activity picker = Robolectric.buildActivity(SelectShelterActivity.class, pick).setup().get();
        RecyclerView corridors = picker.findViewById(R.id.rcyShelterName);
        // A tap on row 0 and then one on row 1 are what make the picker finish; the shelter it
        // chose is read from its result intent rather than fixed in the test.
        TabbedBuswayActivityTest.tap(corridors, 0);
        TabbedBuswayActivityTest.tap(corridors, 1);
        assertTrue(picker.isFinishing());
        String shelter = shadowOf(picker).getResultIntent().getStringExtra("shelter");
        // Hands the picker's result to the search screen as if the picker had returned, which
        // fills the start field.
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(shelter, ((TextView) search.findViewById(R.id.aucStart)).getText().toString());

        ((TextView) search.findViewById(R.id.aucStart)).setText("Blok M");
        ((TextView) search.findViewById(R.id.aucDestination)).setText("Kota");
        // Start was typed as "Blok M" and destination as "Kota"; the switch button swaps the two,
        // so start now reads "Kota".
        search.findViewById(R.id.btnSwitch).performClick();
        assertEquals("Kota", ((TextView) search.findViewById(R.id.aucStart)).getText().toString());
        // Searching starts a service rather than an activity, so the next started service is read
        // instead.
        search.findViewById(R.id.btnSearch).performClick();
        Intent service = shadowOf(search).getNextStartedService();
        assertEquals(SearchWithNearService.class.getName(), service.getComponent().getClassName());

        // The service is only created; onHandleIntent is not public and is called by reflection,
        // so the search runs right away on the test thread.
        SearchWithNearService running = Robolectric.buildService(SearchWithNearService.class, service).create().get();
        ReflectionHelpers.callInstanceMethod(running, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, service));
        // Whatever the service posted to the main looper runs here; only after that is the result
        // screen's intent recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(JGraphtResultActivity2.class.getName(), result.getComponent().getClassName());
        // The path runs from start to destination; after the swap it begins at "Kota" and ends at
        // "Blok M".
        ArrayList<String> path = result.getStringArrayListExtra("path");
        assertEquals("Kota", path.get(0));
        assertEquals("Blok M", path.get(path.size() - 1));
    }

    @Test
    public void resultListsStepsKeepsTheFavouriteSharesAndOpensMapAndAlternatives() {
        // With start "Ragunan" and destination "Monas", the favourite key checked below is "start
        // - destination", that is "Ragunan - Monas".
        Intent trip = new Intent().putExtra("start", "Ragunan").putExtra("destination", "Monas");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, trip).setup().get();
        RecyclerView steps = result.findViewById(R.id.rcyBuswayResult);
        // This trip must give at least three step rows.
        assertTrue(steps.getAdapter().getItemCount() >= 3);

        ((CheckBox) result.findViewById(R.id.bwFavCb)).setChecked(true);
        // Ticking the box stores the favourite at once, with no save step.
        assertTrue(DatabaseManager.getInstance(result).getFavoriteDao().exists(FavType.BUSWAY, "Ragunan - Monas"));

        // The share item starts a chooser, whose send intent is carried inside it under
        // EXTRA_INTENT.
        result.onOptionsItemSelected(new RoboMenuItem(R.id.busway_menu_share));
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Monas"));

        // The last row is the destination step, and tapping it opens the map with that shelter
        // selected.
        TabbedBuswayActivityTest.tap(steps, steps.getAdapter().getItemCount() - 1);
        Intent map = shadowOf(result).getNextStartedActivity();
        assertEquals(BWMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Monas", map.getStringExtra("selectedShelter"));
        // The destination's marker must be present and already showing its info window once the
        // map is ready.
        GoogleMap shown = mapOf(Robolectric.buildActivity(BWMapActivity.class, map).setup().get());
        assertTrue(shown.getMarkers().stream().anyMatch(m -> "Monas".equals(m.getTitle()) && m.isInfoWindowShown()));

        // For this trip the alternatives notice is visible, and tapping it opens a non-empty list
        // of alternative routes.
        View notice = result.findViewById(R.id.txtAltNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        Intent alt = shadowOf(result).getNextStartedActivity();
        assertEquals(SearchResultAltActivity.class.getName(), alt.getComponent().getClassName());
        Activity alternatives = Robolectric.buildActivity(SearchResultAltActivity.class, alt).setup().get();
        assertTrue(((ListView) alternatives.findViewById(R.id.lstResult)).getAdapter().getCount() > 0);
    }
    @Test
    public void nearbySheltersOpenTheMapWhoseButtonSearchesFromTheShelter() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the screen is built, and a fix carrying coordinates and
        // the current time is fed to the LocationManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2274);
        here.setLongitude(106.8019);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        BuswayNearByActivity nearBy = Robolectric.buildActivity(BuswayNearByActivity.class).setup().get();
        // Idling lets the location update and list loading that the screen posted run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = nearBy.findViewById(R.id.rcyNearBy);
        assertTrue(list.getAdapter().getItemCount() > 0);
        TabbedBuswayActivityTest.tap(list, 0);
        Intent mapIntent = shadowOf(nearBy).getNextStartedActivity();
        assertEquals(NearByMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        NearByMapActivity map = Robolectric.buildActivity(NearByMapActivity.class, mapIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The map's button opens the search screen with FROM_STATION set to "Bundaran Senayan",
        // which that screen then shows in its start field.
        map.findViewById(R.id.btnSearchFromMap).performClick();
        Intent from = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchRouteActivity.class.getName(), from.getComponent().getClassName());
        assertEquals("Bundaran Senayan", from.getStringExtra("FROM_STATION"));
        SearchRouteActivity search = Robolectric.buildActivity(SearchRouteActivity.class, from).setup().get();
        assertEquals("Bundaran Senayan", ((TextView) search.findViewById(R.id.aucStart)).getText().toString());
    }
    /**
     * getMapAsync answers through a callback; a lambda can only capture effectively final locals,
     * so the one-element array lets it store the map, and idling runs the callback before it is
     * read, returning null if it never ran.
     */
    private static GoogleMap mapOf(AppCompatActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void anUnknownShelterIsRefusedAndTheMenuMapShowsEveryCorridor() {
        SearchRouteActivity search = Robolectric.buildActivity(SearchRouteActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.aucStart)).setText("Nowhere");
        ((TextView) search.findViewById(R.id.aucDestination)).setText("Kota");
        // An unknown start name starts no service and raises a toast that quotes the name.
        search.findViewById(R.id.btnSearch).performClick();
        assertNull(shadowOf(search).getNextStartedService());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"Nowhere\""));

        // The menu map item opens BWMapActivity with no shelter chosen, and that map must show
        // more than ten markers.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.busway_menu_map));
        Intent all = shadowOf(search).getNextStartedActivity();
        assertEquals(BWMapActivity.class.getName(), all.getComponent().getClassName());
        assertTrue(mapOf(Robolectric.buildActivity(BWMapActivity.class, all).setup().get()).getMarkers().size() > 10);
    }
}
