/*
 * Drives the older angkot screens over the cities that FreshApp installs: the tabbed hub with its
 * five route-type pages, its search dialog, the result list, a route's stop list and its map; then
 * the SearchAngkotActivity form with its number and location pickers; and
 * AngkotSearchResultActivity opened directly. Tests move between screens by clicking what a user
 * would and passing follow, from RoomAngkotTest, the screen and the activity class expected next.
 * A picker's answer is delivered to the form by hand through the form's shadow. Lists are compared
 * by their routes' vehicle numbers, and map checks read the GoogleMap after getMapAsync hands it
 * over.
 */
package net.pelnonor.komutta.ui.angkot;

import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.follow;
import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.robolectric.shadows.ShadowActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.pelnonor.komutta.adapter.SelectionAdapter;
import net.pelnonor.komutta.adapter.TrayekAdapter;
import net.pelnonor.komutta.dialog.angkot.AngkotSearchDialog;
import net.pelnonor.komutta.map.AngkotMapActivity;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class AngkotScreensTest {
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Runs everything queued on the main looper, so posted work such as fragment transactions and
     * click handling finishes before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView page(TabbedAngkotActivity hub, int position) {
        ViewPager pager = hub.findViewById(R.id.viewpager);
        // The page is switched without smooth scrolling and the looper is idled, so the page's
        // fragment has a view. instantiateItem for the current position then returns the fragment
        // the pager already holds instead of creating a new one.
        pager.setCurrentItem(position, false);
        idle();
        Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void olderHubListsFiveRouteTypesAndSearchesThroughRouteToMap() throws Exception {
        FreshApp.installCities();
        TabbedAngkotActivity hub = Robolectric.buildActivity(TabbedAngkotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabbedAngkotActivity.class)).setup().get();
        // The expected first vehicle number on each of the five pages, in tab order.
        String[] numbers = {"M09", "640", "AC05", "Gambir", "502"};
        for (int i = 0; i < 5; i++) {
            SelectionAdapter routes = (SelectionAdapter) page(hub, i).getAdapter();
            assertEquals(numbers[i], routes.getItem(0).getVehicleNo());
        }

        page(hub, 2);
        hub.findViewById(R.id.fab_search_bus_no).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("Search angkot dialog")).getDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.aucSearch);
        // A suggestion reads "name - number  -  from - to"; entering the full suggestion and
        // confirming leads to a result list with exactly one route.
        String suggestion = (String) input.getAdapter().getItem(2);
        assertEquals("Patas AC - AC05  -  Kampung Rambutan - Kota", suggestion);
        input.setText(suggestion);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AngkotSearchResultActivity result = follow(hub, AngkotSearchResultActivity.class);
        RecyclerView found = result.findViewById(R.id.recyclerview);
        assertEquals(1, found.getAdapter().getItemCount());

        tapRow(found, 0);
        AngkotRouteActivity route = follow(result, AngkotRouteActivity.class);
        assertEquals("Patas AC - AC05", ((TextView) route.findViewById(R.id.lblSelectedNo)).getText().toString());
        assertEquals("Kampung Rambutan - Kota", ((TextView) route.findViewById(R.id.lblSelectedNo2)).getText().toString());
        RecyclerView stops = route.findViewById(R.id.rcyAngkotRoute);
        assertEquals(2 + 10, stops.getAdapter().getItemCount());

        // Tapping stop row 3 opens the map. The test waits until the map has been handed over and
        // shows two polylines, and then the marker whose info window is open is Cawang.
        tapRow(stops, 3);
        AngkotMapActivity map = follow(route, AngkotMapActivity.class);
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        RunningCentral.await(() -> shown[0] != null && shown[0].getPolylines().size() == 2);
        assertEquals("Cawang", shownInfo(shown[0]));

        // The map's search menu opens the "search dialog"; entering Gambir and confirming moves
        // the open info window to the Gambir marker.
        shadowOf(map).clickMenuItem(R.id.search_menu);
        idle();
        AlertDialog search = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("search dialog")).getDialog();
        ((AutoCompleteTextView) search.findViewById(R.id.aucSearch)).setText("Gambir");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Gambir", shownInfo(shown[0]));
    }

    /**
     * Each call installs the cities again and builds a new form. The spinner's listener is also
     * called directly, with a null view and the position used as the id, so the form has reacted
     * to the chosen type before this method returns.
     */
    static SearchAngkotActivity searchForm(int spinnerPosition) {
        FreshApp.installCities();
        SearchAngkotActivity form = Robolectric.buildActivity(SearchAngkotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchAngkotActivity.class)).setup().get();
        Spinner type = form.findViewById(R.id.spnType);
        type.setSelection(spinnerPosition);
        type.getOnItemSelectedListener().onItemSelected(type, null, spinnerPosition, spinnerPosition);
        return form;
    }

    /** Starts the picker the form asked for, taps its row at position and hands the answer back. */
    static void pick(SearchAngkotActivity form, int button, Class<? extends Activity> picker, int list, int position) {
        form.findViewById(button).performClick();
        // The form must have asked for the expected picker by starting it for a result. The picker
        // is built from that same intent and must finish when its row is tapped; its result code
        // and intent are then handed to the form through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(picker, asked.intent).setup().get();
        tapRow(chooser.findViewById(list), position);
        assertTrue(chooser.isFinishing());
        shadowOf(form).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    static List<String> passes(SearchAngkotActivity form) {
        // Presses search and expects AngkotPassesActivity, returning its route numbers in list
        // order.
        form.findViewById(R.id.btnSearch).performClick();
        AngkotPassesActivity passes = follow(form, AngkotPassesActivity.class);
        SelectionAdapter routes = (SelectionAdapter) ((RecyclerView) passes.findViewById(R.id.rcyAngkotPassesList)).getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < routes.getItemCount(); i++) numbers.add(routes.getItem(i).getVehicleNo());
        return numbers;
    }

    @Test
    public void olderSearchFormPicksANumberOrAStopAndSearches() throws Exception {
        // At spinner position 4, picker row 0 gives "Mikrolet - M09", and searching by number
        // opens AngkotRouteActivity directly rather than a list.
        SearchAngkotActivity form = searchForm(4);
        pick(form, R.id.btnPickNo, AngkotNumberActivity.class, R.id.rcyAngkotNumberList, 0);
        assertEquals("Mikrolet - M09", ((TextView) form.findViewById(R.id.aucSearchByNo)).getText().toString());
        form.findViewById(R.id.btnSearch).performClick();
        AngkotRouteActivity route = follow(form, AngkotRouteActivity.class);
        assertEquals("Tanah Abang - Kebayoran Lama", ((TextView) route.findViewById(R.id.lblSelectedNo2)).getText().toString());
        // a number typed over the picked one is found by its own name and code
        ((TextView) form.findViewById(R.id.aucSearchByNo)).setText("Kopaja - 502");
        form.findViewById(R.id.btnSearch).performClick();
        route = follow(form, AngkotRouteActivity.class);
        assertEquals("Tanah Abang - Kampung Melayu", ((TextView) route.findViewById(R.id.lblSelectedNo2)).getText().toString());

        // Under this form's type, location picker row 1 is Slipi, and M09 is the only route
        // through it.
        pick(form, R.id.btnPickLocation, AngkotLocationActivity.class, R.id.rcyAngkotLocationList, 1);
        assertEquals("Slipi", ((TextView) form.findViewById(R.id.aucSearchByLocation)).getText().toString());
        assertEquals(Arrays.asList("M09"), passes(form));
    }

    @Test
    public void routesThroughAStopFollowTheChosenType() throws Exception {
        // The same stop gives different routes for different spinner positions: position 1 yields
        // only 640, while position 0 yields four routes, compared as sets because their order is
        // not checked.
        SearchAngkotActivity form = searchForm(1);
        ((TextView) form.findViewById(R.id.aucSearchByLocation)).setText("Tanah Abang");
        assertEquals(Arrays.asList("640"), passes(form));
        form = searchForm(0);
        ((TextView) form.findViewById(R.id.aucSearchByLocation)).setText("Tanah Abang");
        assertEquals(new HashSet<>(Arrays.asList("M09", "640", "502", "B11")), new HashSet<>(passes(form)));
        // the Bus AC picker offers only stops of Bus AC routes (B11, at Bekasi first, is none)
        form = searchForm(2);
        // Under position 2, row 0 of the location picker is Cawang, and AC05 is the only route
        // through it.
        pick(form, R.id.btnPickLocation, AngkotLocationActivity.class, R.id.rcyAngkotLocationList, 0);
        assertEquals("Cawang", ((TextView) form.findViewById(R.id.aucSearchByLocation)).getText().toString());
        assertEquals(Arrays.asList("AC05"), passes(form));
    }

    /**
     * Opens the result screen directly with the criteria and option extras and reads the vehicle
     * numbers from its TrayekAdapter in list order.
     */
    static List<String> found(String criteria, AngkotSearchDialog.SearchOption option) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AngkotSearchResultActivity.class)
                .putExtra("search_criteria", criteria).putExtra("search_option", option);
        AngkotSearchResultActivity result = Robolectric.buildActivity(AngkotSearchResultActivity.class, intent).setup().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) result.findViewById(R.id.recyclerview)).getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) numbers.add(((TrayekAdapter) adapter).getItem(i).getVehicleNo());
        return numbers;
    }

    @Test
    public void olderResultsTakeANameAndNumberPairAPartOfEitherOrAStop() {
        FreshApp.installCities();
        // By number, a full "name - number" pair matches its route, and part of a number such as
        // "B1" matches B11. A pair whose number is cut short, "Metromini - 64", matches nothing.
        assertEquals(Arrays.asList("640"), found("Metromini - 640", AngkotSearchDialog.SearchOption.BY_NUMBER));
        assertEquals(Arrays.asList("B11"), found("B1", AngkotSearchDialog.SearchOption.BY_NUMBER));
        assertEquals(Arrays.asList(), found("Metromini - 64", AngkotSearchDialog.SearchOption.BY_NUMBER));
        // By location, "Gambir" finds both AC05 and the route whose number is Gambir.
        assertEquals(new HashSet<>(Arrays.asList("AC05", "Gambir")), new HashSet<>(found("Gambir", AngkotSearchDialog.SearchOption.BY_LOCATION)));
    }

    static String shownInfo(GoogleMap map) {
        String title = null;
        // Returns null when no info window is open; if several were open, the marker seen last in
        // getMarkers wins.
        for (Marker m : map.getMarkers()) if (m.isInfoWindowShown()) title = m.getTitle();
        return title;
    }
}
