/*
 * Checks the busway nearby screen end to end: with location permission granted and a GPS fix set
 * through the location manager shadow, the nearby list loads shelters nearest first. Tapping the
 * first one opens the nearby map, which shows one marker per result, opens the chosen shelter's
 * info window and draws a line from the user's fix to it. The map's search button opens the busway
 * hub with that shelter as the start of its search dialog. Fields of the activity and its view
 * model are read by reflection, so their names must stay as they are.
 */
package net.pelnonor.komutta2.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta2.busway.dialog.SearchDialog;
import net.pelnonor.komutta2.main.ui.map.RoomNearByMapActivity;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import central.RunningCentral;

/** Nearby shelters from the location stand-in, their map, and a search from the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class RoomBwNearByActivityTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * The fix carries the current time and goes through the LocationManager shadow, which passes
     * it to any listeners registered with it.
     */
    static void moveTo(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void nearbyListsTheNearestSheltersAndItsMapSearchesFromTheChosenOne() throws Exception {
        FreshApp.installCities();
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before the activity is built, so the screen can ask for location
        // as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the first fix comes before the shelters have loaded
        moveTo(-6.1770, 106.8232);
        // The activity is built after the fix has been set, so the fix exists before the shelters
        // have loaded.
        RoomBwNearByActivity nearby = Robolectric.buildActivity(RoomBwNearByActivity.class,
                new Intent(app, RoomBwNearByActivity.class)).setup().get();
        RecyclerView list = nearby.findViewById(R.id.rcyNearBy);
        // The list is read only once it has at least one row, after the shelters and the fix have
        // both been handled.
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The results are taken from the view model's nearByList field, in the order the list
        // shows them.
        ArrayList<NearBy> found = ReflectionHelpers.getField(
                ReflectionHelpers.getField(nearby, "viewModel"), "nearByList");
        // The nearest shelter to the fix is Monas, listed on Koridor 1.
        assertEquals("Monas", found.get(0).getRouteNode().getNode().getName());
        assertEquals("Koridor 1", found.get(0).getCorName());

        // Tapping row 0 opens the map for the nearest shelter.
        RoomJGraphTResultActivityTest.layOutAndTap(list, 0);
        Intent mapIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomNearByMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        RoomNearByMapActivity mapScreen = Robolectric.buildActivity(RoomNearByMapActivity.class, mapIntent).setup().get();
        // The map field is set asynchronously, so the test waits for it before reading polylines.
        RunningCentral.await(() -> ReflectionHelpers.getField(mapScreen, "map") != null);
        GoogleMap map = ReflectionHelpers.getField(mapScreen, "map");
        RunningCentral.await(() -> !map.getPolylines().isEmpty());
        // The map has one marker per nearby result.
        assertEquals(found.size(), map.getMarkers().size());
        assertTrue(RoomJGraphTResultActivityTest.marker(map, "Monas").isInfoWindowShown());
        Polyline line = map.getPolylines().get(0);
        // The line starts at the coordinates given to moveTo and ends at the Monas marker.
        assertEquals(new LatLng(-6.1770, 106.8232), line.getPoints().get(0));
        assertEquals(RoomJGraphTResultActivityTest.marker(map, "Monas").getPosition(), line.getPoints().get(1));

        // The search button starts the busway hub with the chosen shelter name in the from_shelter
        // extra.
        mapScreen.findViewById(R.id.btnSearchFromMap).performClick();
        Intent hubIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomTabbedBuswayActivity.class.getName(), hubIntent.getComponent().getClassName());
        assertEquals("Monas", hubIntent.getStringExtra("from_shelter"));
        RoomTabbedBuswayActivity hub = Robolectric.buildActivity(RoomTabbedBuswayActivity.class, hubIntent).setup().get();
        // Idling lets the hub show its search dialog after it has started.
        shadowOf(Looper.getMainLooper()).idle();
        SearchDialog dialog = (SearchDialog) hub.getSupportFragmentManager().findFragmentByTag("Search BW dialog");
        // The dialog's start field is prefilled with the shelter name taken from the extra.
        assertEquals("Monas", ((AutoCompleteTextView) dialog.getDialog().findViewById(R.id.aucStart)).getText().toString());
    }
}
