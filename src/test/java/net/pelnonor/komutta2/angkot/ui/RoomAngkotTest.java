/*
 * Drives the angkot screens through Robolectric from the main menu: the tabbed hub, its pages of
 * routes, the number and location search dialogs, search results, the route screen with its
 * favourite box, the stop map, and the hub menu. Helpers open the hub, select a page and wait for
 * its list, tap a row by dispatching a touch, open a search dialog, and follow the next started
 * activity by building it from the recorded intent. Each helper idles the main looper or waits on
 * a condition before reading views, because lists, suggestions and maps load asynchronously. The
 * RunningCentral and FreshApp rules wrap every test.
 */
package net.pelnonor.komutta2.angkot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import net.pelnonor.komutta.ui.angkot.AngkotInfoActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import android.widget.CheckBox;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import net.pelnonor.komutta2.angkot.ui.map.RoomAngkotMapActivity;
import net.pelnonor.komutta2.main.db.AppDatabase;
import org.robolectric.RuntimeEnvironment;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.pelnonor.komutta2.angkot.adapter.AngkotSearchAdapter;
import net.pelnonor.komutta2.angkot.ui2.AngkotSearchDialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import net.pelnonor.komutta2.angkot.adapter.RouteSelectionAdapter;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.MainMenuTest;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class RoomAngkotTest {
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Goes through the main menu button rather than starting the hub directly, so the hub gets the
     * same intent the app would send; it returns once the pager has its adapter, before any page's
     * list has loaded.
     */
    static RoomTabbedAngkotActivity openHub() throws Exception {
        MainMenu menu = MainMenuTest.launch();
        menu.findViewById(R.id.btnMenuAngkot).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoomTabbedAngkotActivity.class.getName(), intent.getComponent().getClassName());
        RoomTabbedAngkotActivity hub = Robolectric.buildActivity(RoomTabbedAngkotActivity.class, intent).setup().get();
        ViewPager pager = hub.findViewById(R.id.viewpager);
        RunningCentral.await(() -> pager.getAdapter() != null);
        return hub;
    }

    /** The routes listed on the page at position, once the page's list has loaded. */
    static RouteSelectionAdapter page(RoomTabbedAngkotActivity hub, int position) throws Exception {
        ViewPager pager = hub.findViewById(R.id.viewpager);
        // Switching without animation and idling the looper lets the pager create the page's
        // fragment and view before they are read.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // On a FragmentStatePagerAdapter, instantiateItem for a position whose fragment already
        // exists returns that fragment rather than a new one.
        Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // The list counts as loaded only when it holds at least one route, so a page with no
        // routes would keep this waiting.
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return (RouteSelectionAdapter) list.getAdapter();
    }

    /** Lays the list out and taps the row at position as a finger would. */
    public static void tapRow(RecyclerView list, int position) {
        // A RecyclerView lays out no rows until it is measured and laid out, and
        // findViewByPosition returns null for rows outside the laid-out area, so the tapped row
        // must fall within these 1600 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's vertical middle, 10 pixels in from the left; a row with top
        // 96 and height 48 is touched at y 120.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between, amount to a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling runs the click handling posted to the main looper, so any activity the tap starts
        // is recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the hub's search dialog from the FAB item fab and returns it once suggestions are in. */
    static AlertDialog openSearch(RoomTabbedAngkotActivity hub, int fab) throws Exception {
        hub.findViewById(fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must match the one the hub uses when it shows the dialog, or the lookup returns
        // null.
        DialogFragment fragment = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("Search angkot dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.aucSearch);
        // The dialog is returned only after the input has an adapter, which is where suggestions()
        // reads from.
        RunningCentral.await(() -> input.getAdapter() != null);
        return dialog;
    }

    /**
     * Lists every item of the input's adapter as it stands, without typing a filter first; each
     * item must be a String.
     */
    static List<String> suggestions(AlertDialog dialog) {
        ListAdapter adapter = ((AutoCompleteTextView) dialog.findViewById(R.id.aucSearch)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }

    /**
     * Idles first so a start posted by a click is recorded, takes the next intent started from the
     * given activity, checks its target class and builds that activity with the intent through
     * create, start and resume.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void searchByNumberAndByLocationOpenTheMatchingRoutes() throws Exception {
        RoomTabbedAngkotActivity hub = openHub();
        // Number suggestions follow the open tab: page 2 holds the AC05 route, and its number is
        // the only suggestion.
        page(hub, 2);
        AlertDialog byNumber = openSearch(hub, R.id.fab_search_bus_no);
        assertEquals(Arrays.asList("AC05"), suggestions(byNumber));
        ((AutoCompleteTextView) byNumber.findViewById(R.id.aucSearch)).setText("Patas AC - AC05");
        byNumber.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomAngkotSearchResultActivity exact = follow(hub, RoomAngkotSearchResultActivity.class);
        RecyclerView found = exact.findViewById(R.id.recyclerview);
        RunningCentral.await(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getItemCount());

        // Back on page 0 the location dialog lists the stops of that tab's route.
        page(hub, 0);
        AlertDialog byLocation = openSearch(hub, R.id.fab_search_bus_location);
        assertTrue(suggestions(byLocation).containsAll(Arrays.asList("Tanah Abang", "Slipi", "Kebayoran Lama")));
        // Gambir is absent because the location search further down finds only AC05 and the Gambir
        // route at it, neither of them on page 0.
        assertFalse(suggestions(byLocation).contains("Gambir"));
        ((AutoCompleteTextView) byLocation.findViewById(R.id.aucSearch)).setText("Tanah");
        // A part of a stop name is enough: "Tanah" finds all four routes through Tanah Abang.
        byLocation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomAngkotSearchResultActivity via = follow(hub, RoomAngkotSearchResultActivity.class);
        RecyclerView list = via.findViewById(R.id.recyclerview);
        RunningCentral.await(() -> list.getAdapter() != null);
        List<String> numbers = new ArrayList<>();
        // Compared as sets, since the order of these results is not checked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) numbers.add(((AngkotSearchAdapter) list.getAdapter()).getItem(i).getVehicleNo());
        assertEquals(new HashSet<>(Arrays.asList("M09", "640", "502", "B11")), new HashSet<>(numbers));

        // The exact result list from earlier is tapped now; tapRow lays it out itself, so it need
        // not be on screen.
        tapRow(found, 0);
        RoomAngkotRouteActivity route = follow(exact, RoomAngkotRouteActivity.class);
        // The route label is filled asynchronously, so the test waits for any text before
        // comparing it.
        RunningCentral.await(() -> ((TextView) route.findViewById(R.id.lblSelectedNo)).getText().length() > 0);
        assertEquals("Patas AC - AC05", ((TextView) route.findViewById(R.id.lblSelectedNo)).getText().toString());
    }

    /**
     * Counts favorite rows with the given name straight from the app database; count(*) always
     * yields one row, so moveToFirst needs no check.
     */
    public static int favourites(String name) {
        Cursor c = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase()
                .query("SELECT count(*) FROM favorite WHERE name = ?", new Object[]{name});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void routeListsBothDirectionsKeepsTheFavouriteAndMapsTheTappedStop() throws Exception {
        RoomTabbedAngkotActivity hub = openHub();
        // Row 0 of the first page is the Mikrolet M09 route, the one whose favourite is checked
        // below.
        tapRow(hub.findViewById(R.id.recyclerview), 0);
        RoomAngkotRouteActivity route = follow(hub, RoomAngkotRouteActivity.class);
        RecyclerView stops = route.findViewById(R.id.rcyAngkotRoute);
        RunningCentral.await(() -> stops.getAdapter() != null);
        // Main: Tanah Abang, Slipi, Palmerah, Kebayoran Lama (the turning point is no stop); reverse the same back.
        assertEquals(2 + 8, stops.getAdapter().getItemCount());
        // Headers open the main section and, after its four stops, the reverse one.
        assertEquals(stops.getAdapter().getItemViewType(0), stops.getAdapter().getItemViewType(5));
        // Position 4 is the last main stop, Kebayoran Lama, so its type must differ from the
        // header at 0.
        assertNotEquals(stops.getAdapter().getItemViewType(0), stops.getAdapter().getItemViewType(4));

        CheckBox favourite = route.findViewById(R.id.chkAngkotFav);
        // The first click stores one favourite row; the second must remove it, leaving a count of
        // 0 and no duplicate.
        favourite.performClick();
        RunningCentral.await(() -> favourites("Mikrolet - M09") == 1);
        favourite.performClick();
        RunningCentral.await(() -> favourites("Mikrolet - M09") == 0);

        // Position 2 is the second main stop: header at 0, Tanah Abang at 1, Slipi at 2, so the
        // map must open on Slipi.
        tapRow(stops, 2);
        RoomAngkotMapActivity map = follow(route, RoomAngkotMapActivity.class);
        // A one-element array lets the map callback hand the GoogleMap out of the lambda.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        // Waits until both polylines are on the map before reading their colours.
        RunningCentral.await(() -> shown[0] != null && shown[0].getPolylines().size() == 2);
        int colour = Color.parseColor("#1E90FF");
        // The second line has the parsed colour, and the first line is checked to have less red or
        // less blue than it.
        assertEquals(colour, shown[0].getPolylines().get(1).getColor());
        assertTrue(Color.red(shown[0].getPolylines().get(0).getColor()) < Color.red(colour)
                || Color.blue(shown[0].getPolylines().get(0).getColor()) < Color.blue(colour));
        RunningCentral.await(() -> {
            // Only the first marker with an open info window decides the result, and it must be
            // Slipi; with none open the check stays false and the wait goes on.
            for (Marker m : shown[0].getMarkers()) if (m.isInfoWindowShown()) return "Slipi".equals(m.getTitle());
            return false;
        });
    }

    @Test
    public void hubMenuOpensInfoFavouritesAndHomeAndShowsAdsToNonPremiumUsers() throws Exception {
        RoomTabbedAngkotActivity hub = openHub();
        // A non-null last request shows an ad was requested for a user with no purchase.
        assertNotNull(((AdView) hub.findViewById(R.id.adView)).getLastRequest());
        shadowOf(hub).clickMenuItem(R.id.angkot_menu_info);
        AngkotInfoActivity info = follow(hub, AngkotInfoActivity.class);
        assertEquals(info.getString(R.string.info_angkot_detail), ((TextView) info.findViewById(R.id.textViewInfo)).getText().toString());
        assertEquals(info.getString(R.string.info_angkot_fares), ((TextView) info.findViewById(R.id.textViewFare)).getText().toString());
        shadowOf(hub).clickMenuItem(R.id.menu_favorite);
        // Only the started intent is checked here; the favourites screen is never built.
        assertEquals(RoomFavoriteActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(android.R.id.home);
        // Home starts MainMenu and must also finish the hub.
        assertEquals(MainMenu.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void premiumUsersSeeNoAds() throws Exception {
        // The purchase is added before openHub so it is in place when the hub opens; the ad view
        // is then expected to end up GONE.
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        try {
            RoomTabbedAngkotActivity hub = openHub();
            RunningCentral.await(() -> hub.findViewById(R.id.adView).getVisibility() == View.GONE);
        } finally {
            // AdsManager.INSTANCE is shared across tests, so showing ads is switched back on even
            // when the wait above fails.
            AdsManager.INSTANCE.setShowAds(true);
        }
    }

    @Test
    public void tabsFollowTheCityOrderInTitlesListsAndSearch() throws Exception {
        MainMenuTest.launch();
        // The Angkot city row is rewritten to name only Damri then Angkot; the update runs after
        // the menu has started and before the hub opens, and the tabs follow this list in its
        // order.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE city SET content = ? WHERE name = ?", new Object[]{"[\"Damri\",\"Angkot\"]", "Angkot"});
        RoomTabbedAngkotActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(hub.getString(R.string.damri), tabs.getTabAt(0).getText().toString());
        assertEquals(hub.getString(R.string.angkot), tabs.getTabAt(1).getText().toString());
        // Page 1 is now Angkot, whose first route is M09, the first route of tab 0 in the default
        // order.
        assertEquals("M09", page(hub, 1).getItem(0).getVehicleNo());
        // The search is opened with page 1 selected, so M09 is its only number suggestion.
        assertEquals(Arrays.asList("M09"), suggestions(openSearch(hub, R.id.fab_search_bus_no)));
    }

    /**
     * Builds the result screen straight from an intent; the extra keys must match the ones the
     * screen reads. Vehicle numbers come back in list order, and the callers compare that order.
     */
    static List<String> found(String criteria, AngkotSearchDialog.SearchType type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomAngkotSearchResultActivity.class)
                .putExtra("search_criteria", criteria).putExtra("search_option", type);
        RoomAngkotSearchResultActivity result = Robolectric.buildActivity(RoomAngkotSearchResultActivity.class, intent).setup().get();
        RecyclerView list = result.findViewById(R.id.recyclerview);
        RunningCentral.await(() -> list.getAdapter() != null);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) numbers.add(((AngkotSearchAdapter) list.getAdapter()).getItem(i).getVehicleNo());
        return numbers;
    }

    @Test
    public void numberSearchTakesAnExactNameAndNumberOrAPartOfEitherAndEmptyCriteriaOpenNothing() throws Exception {
        // No menu is launched here, so the cities are installed directly first.
        FreshApp.installCities();
        // A near-complete name and number, missing its last digit, matches nothing.
        assertEquals(Arrays.asList(), found("Patas AC - AC0", AngkotSearchDialog.SearchType.BY_NUMBER));
        // A part of a route name matches: "etro" finds route 640, and "B1", a part of a number,
        // finds B11.
        assertEquals(Arrays.asList("640"), found("etro", AngkotSearchDialog.SearchType.BY_NUMBER));
        assertEquals(Arrays.asList("B11"), found("B1", AngkotSearchDialog.SearchType.BY_NUMBER));
        // The location search for the stop Gambir returns AC05 ahead of the Gambir route.
        assertEquals(Arrays.asList("AC05", "Gambir"), found("Gambir", AngkotSearchDialog.SearchType.BY_LOCATION));
        RoomTabbedAngkotActivity hub = Robolectric.buildActivity(RoomTabbedAngkotActivity.class).setup().get();
        // Empty criteria must start no activity at all.
        hub.onSearch("", AngkotSearchDialog.SearchType.BY_NUMBER);
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void hubShowsATabPerRouteTypeWithItsRoutes() throws Exception {
        RoomTabbedAngkotActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        String[] titles = {hub.getString(R.string.angkot), hub.getString(R.string.bus), hub.getString(R.string.bus_ac),
                hub.getString(R.string.damri), hub.getString(R.string.mini_bus)};
        String[] numbers = {"M09", "640", "AC05", "Gambir", "502"};
        // The default hub shows five tabs, each with the title of its route type and M09, 640,
        // AC05, Gambir and 502 as their first routes.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            RouteSelectionAdapter routes = page(hub, i);
            assertEquals(numbers[i], routes.getItem(0).getVehicleNo());
        }
    }
}
