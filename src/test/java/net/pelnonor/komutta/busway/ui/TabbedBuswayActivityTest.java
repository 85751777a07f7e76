/*
 * Exercises the older tabbed busway hub under Robolectric: its seven titled pages, the floating
 * button that opens a search dialog chosen by the current page, the menu, the ad banner a purchase
 * turns off, and the result screens the dialogs and lists lead to. hub, fabDialog and lookup are
 * chained: build the hub, switch page and press the button to get the dialog by its tag, then type
 * a stop and confirm to get the started intent. page finds a page's fragment after switching to
 * it, and tap, shared with SearchRouteActivityTest, clicks list rows with real touch events. The
 * main looper is idled after each UI step so posted work lands before the asserts, and
 * RunningCentral.await is used where a condition has to become true before the test can go on.
 */
package net.pelnonor.komutta.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import net.pelnonor.komutta.busway.ui.fragments.BuswayFeederFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayInfoFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayMapFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayNewsFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayTcaresFragment;
import net.pelnonor.komutta.busway.ui.fragments.CorridorListFragment;
import net.pelnonor.komutta.busway.ui.fragments.CorridorRouteFragment;
import net.pelnonor.komutta.map.BWMapActivity;

import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;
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
import org.robolectric.util.ReflectionHelpers;

import central.RunningCentral;

/** The older busway hub, its FAB dialogs and the feeder and APTB result screens they open. */
@RunWith(RobolectricTestRunner.class)
public class TabbedBuswayActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Before
    public void install() {
        FreshApp.installCities();
    }

    private static TabbedBuswayActivity hub() {
        // After setup the pager and its fragments still need the idle below before pages and the
        // FAB can be used.
        TabbedBuswayActivity hub = Robolectric.buildActivity(TabbedBuswayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** Selects the page, clicks the FAB and returns the dialog shown under tag. */
    private static DialogFragment fabDialog(TabbedBuswayActivity hub, int page, String tag) {
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The page change has to settle before the FAB is clicked, since the dialog it opens
        // depends on the current page.
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dialogs are found by tag; pages 1 and 2 share the tag "Search Feeder dialog" and differ
        // only in the screen they open.
        DialogFragment dialog = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog names itself.
        assertNotNull(tag, dialog);
        return dialog;
    }

    /**
     * Types the text into the dialog's field and presses its positive button, then returns the
     * next started activity, which is null if the dialog opened nothing.
     */
    private static Intent lookup(TabbedBuswayActivity hub, DialogFragment dialog, String text) {
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((AutoCompleteTextView) alert.findViewById(R.id.aucSearch)).setText(text);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void sevenTitledPagesAndEachSearchPageOpensItsOwnDialog() {
        TabbedBuswayActivity hub = hub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        // Expected titles in tab order; the count check below makes any extra or missing tab fail
        // the test.
        int[] titles = {R.string.trans, R.string.feeder, R.string.trans_jabodetabek, R.string.news,
                R.string.info, R.string.tcares, R.string.map};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(hub.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }

        // Page 0 opens the shelter search dialog rather than the stop lookup.
        assertNotNull(fabDialog(hub, 0, "Search BW dialog"));

        Intent feeder = lookup(hub, fabDialog(hub, 1, "Search Feeder dialog"), "Blok M");
        assertEquals(FeederSearchResultActivity.class.getName(), feeder.getComponent().getClassName());
        assertEquals("Blok M", feeder.getStringExtra("location"));

        // Same dialog tag as the feeder page, but confirming here opens TjdbSearchResultActivity
        // instead.
        Intent aptb = lookup(hub, fabDialog(hub, 2, "Search Feeder dialog"), "Bundaran HI");
        assertEquals(TjdbSearchResultActivity.class.getName(), aptb.getComponent().getClassName());
        assertEquals("Bundaran HI", aptb.getStringExtra("location"));

        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The news page, index 3, hides the floating button.
        assertEquals(View.GONE, hub.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void thePremiumPurchaseTurnsTheBannerOffAndTheMenuOpensNearByAndFavourites() {
        TabbedBuswayActivity free = hub();
        // Without a purchase, the banner has sent an ad request by the time setup ends.
        assertNotNull(((AdView) free.findViewById(R.id.adView)).getLastRequest());
        free.onOptionsItemSelected(new RoboMenuItem(R.id.action_near_by));
        assertEquals(BuswayNearByActivity.class.getName(),
                shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        free.onOptionsItemSelected(new RoboMenuItem(R.id.busway_menu_fav));
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // The purchase is recorded before a second hub is built; only that new hub is checked, and
        // its banner is hidden.
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        TabbedBuswayActivity paid = hub();
        assertEquals(View.GONE, paid.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void feederAndAptbResultsListTheCorridorsServingTheStop() {
        Activity feeders = Robolectric.buildActivity(FeederSearchResultActivity.class,
                new Intent().putExtra("location", "Blok M")).setup().get();
        RecyclerView list = feeders.findViewById(R.id.recyclerview);
        // "Blok M" is served by exactly one feeder, and tapping it passes corridor id 5;
        // getLongExtra falls back to 0 when the extra is missing.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        assertEquals(5L, shadowOf(feeders).getNextStartedActivity().getLongExtra("corridor_id", 0));

        Activity aptb = Robolectric.buildActivity(TjdbSearchResultActivity.class,
                new Intent().putExtra("location", "Bundaran HI")).setup().get();
        RecyclerView corridors = aptb.findViewById(R.id.recyclerview);
        assertEquals(1, corridors.getAdapter().getItemCount());
        tap(corridors, 0);
        Intent route = shadowOf(aptb).getNextStartedActivity();
        assertEquals(BWRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(6L, route.getLongExtra("corridor_id", 0));
    }
    /**
     * Switches to the page, idles, then returns the first fragment in the activity's manager of
     * the given type; failing to find one throws AssertionError, so a missing page fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(TabbedBuswayActivity hub, int position, Class<T> type) {
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Lays the list out and taps its row at index as a finger does. */
    static void tap(RecyclerView list, int index) {
        // Measuring at exactly 480 by 1600 and laying out creates the child rows; index counts
        // laid-out children, so it must name a row that fits on screen or getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(index);
        // The touch lands mid-row: a row with top 100 and height 60 is tapped at y = 130, with x
        // fixed at 10.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a short press that the list treats
        // as a click; the idle then runs the click's posted work.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the first row, checks a BWRouteActivity was started, then checks the row count after
     * the tap.
     */
    private static Intent tapCorridor(Fragment page, String name, int rows) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        tap(list, 0);
        Intent route = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(BWRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(rows, list.getAdapter().getItemCount());
        return route;
    }

    @Test
    public void feederAndAptbPagesOpenTheTappedCorridorAndTheExpandableListItsStop() {
        TabbedBuswayActivity hub = hub();
        // The feeder page, index 1, has two rows, and its first row opens corridor 5.
        assertEquals(5L, tapCorridor(page(hub, 1, BuswayFeederFragment.class), "Feeder 1E", 2)
                .getLongExtra("corridor_id", 0));
        // The APTB page, index 2, has one row, which opens corridor 6.
        assertEquals(6L, tapCorridor(page(hub, 2, CorridorRouteFragment.class), "APTB Bekasi", 1)
                .getLongExtra("corridor_id", 0));

        CorridorListFragment expandable = new CorridorListFragment();
        // This list is added straight onto the content view rather than through the pager;
        // commitNow makes its view available at once.
        hub.getSupportFragmentManager().beginTransaction().add(android.R.id.content, expandable).commitNow();
        RecyclerView list = expandable.getView().findViewById(R.id.recyclerview);
        tap(list, 0);
        // Tapping the first row expands it in place: one corridor header plus its two stops.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        // Row 2 is the second stop, which opens the map for corridor 6 with that stop as the
        // selected shelter.
        tap(list, 2);
        Intent stop = shadowOf(hub).getNextStartedActivity();
        assertEquals(BWMapActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(6L, stop.getLongExtra("corridor_id", 0));
        assertTrue(java.util.Arrays.asList("Bekasi", "Bundaran HI").contains(stop.getStringExtra("selected_shelter")));
    }

    @Test
    public void newsInfoTcaresAndMapPagesShowTheirContent() throws Exception {
        TabbedBuswayActivity hub = hub();
        BuswayNewsFragment news = page(hub, 3, BuswayNewsFragment.class);
        RecyclerView newsList = news.getView().findViewById(R.id.recyclerview);
        // Waits until the news list has an adapter with at least one item.
        RunningCentral.await(() -> newsList.getAdapter() != null && newsList.getAdapter().getItemCount() > 0);

        assertNotNull(page(hub, 4, BuswayInfoFragment.class).getView().findViewById(R.id.webBwAptb));

        // The tcares page sits at index 5 and the map page at index 6.
        BuswayTcaresFragment tcares = page(hub, 5, BuswayTcaresFragment.class);
        // without the call permission the tap asks for it and calls nobody
        tcares.getView().findViewById(R.id.btnCallTcares).performClick();
        // The first tap only records a CALL_PHONE permission request; the dialog it starts is the
        // platform's permission request action.
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivity().getAction());
        // Once the permission is granted, a second tap starts an ACTION_CALL intent to the fixed
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tcares.getView().findViewById(R.id.btnCallTcares).performClick();
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1500 102", call.getData().toString());

        BuswayMapFragment mapPage = page(hub, 6, BuswayMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The map page's map, fetched through its child fragment manager, must show more than five
        // markers.
        assertTrue(map[0].getMarkers().size() > 5);
    }
    @Test
    public void theShelterDialogTakesAPickedShelterAndSearchesThroughTheService() throws Exception {
        TabbedBuswayActivity hub = hub();
        DialogFragment shelters = fabDialog(hub, 0, "Search BW dialog");
        // Waits until the dialog has loaded its shelterNames field, read by reflection, before
        // pressing anything in it.
        RunningCentral.await(() -> ReflectionHelpers.getField(shelters, "shelterNames") != null);
        AlertDialog dialog = (AlertDialog) shelters.getDialog();
        dialog.findViewById(R.id.btnPickStart).performClick();
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(SelectShelterActivity.class.getName(), pick.getComponent().getClassName());
        // The result is handed straight to the hub without building the picker, and it fills the
        // dialog's start field.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("shelter", "Ragunan"));
        assertEquals("Ragunan", ((TextView) dialog.findViewById(R.id.aucStart)).getText().toString());

        ((TextView) dialog.findViewById(R.id.aucDestination)).setText("Monas");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(hub).getNextStartedService();
        assertEquals(SearchWithNearService.class.getName(), service.getComponent().getClassName());
        // The progress bar stays visible while the search service is pending and is hidden once
        // its result has run on the main looper.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.pbBusway).getVisibility());
        SearchWithNearService running = Robolectric.buildService(SearchWithNearService.class, service).create().get();
        ReflectionHelpers.callInstanceMethod(running, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, service));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, hub.findViewById(R.id.pbBusway).getVisibility());
        Intent result = shadowOf(hub).getNextStartedActivity();
        assertEquals(JGraphtResultActivity2.class.getName(), result.getComponent().getClassName());
        // The path handed to the result screen ends at the destination, "Monas".
        assertEquals("Monas", result.getStringArrayListExtra("path").get(result.getStringArrayListExtra("path").size() - 1));
    }
}
