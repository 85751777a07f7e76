/*
 * Tests the busway hub under Robolectric, reached the way a user gets there: from the launcher
 * intent, through MainMenu and its busway button. openHub supplies that route for every test. The
 * hub's screens are then driven through its tabs, search dialogs, menu and pickers. runSearch runs
 * the search service the hub starts on a worker thread, and selectTab and layOut let tabs and
 * lists be reached and tapped. TRANSFER_PATH and layOut are also used by the result screen tests,
 * and the central rule's server gives the news test a store it can change.
 */
package net.pelnonor.komutta2.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import net.pelnonor.komutta2.busway.ui.fragment.BwMapFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import com.google.android.gms.maps.model.Marker;
import net.pelnonor.komutta.busway.adapter.CorridorSelectAdapter;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.busway.ui.fragments.BuswayListFragment;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.model.enums.FavType;

import net.pelnonor.komutta2.busway.dialog.SearchDialog;
import net.pelnonor.komutta2.busway.dialog.SimpleSearchDialog;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import net.pelnonor.komutta.widget.EndlessRecyclerOnScrollListener;
import net.pelnonor.komutta2.busway.ui.fragment.BwInfoFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwNewsFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwTcaresFragment;
import net.pelnonor.komutta.news.model.NewsContent;
import android.app.Activity;
import android.widget.TextView;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import net.pelnonor.komutta2.busway.service.RoomSearchWithNearService;

import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;

import net.pelnonor.komutta.util.ExtraKeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class RoomTabbedBuswayActivityTest {
    /**
     * A JUnit rule; its server field is used by the news test to reach the store behind the news
     * list.
     */
    @Rule
    public final RunningCentral central = new RunningCentral();

    /**
     * A JUnit rule that wraps every test in this class.
     */
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Koridor 2 to Monas, then Koridor 1 to Blok M. The tests compare whole lists with this array
     * and index into it, so its order matters.
     */
    static final String[] TRANSFER_PATH = {"Pulo Gadung", "Cempaka Timur", "Senen", "Monas", "Bundaran HI",
            "Dukuh Atas 1", "Bundaran Senayan", "Blok M"};

    /** Starts the app from its launcher and presses the busway button, as a user does. */
    static RoomTabbedBuswayActivity openHub() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is looked up through the package manager, so the test starts at
        // whatever activity the manifest marks as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
        // The condition is the busway button being enabled, and it is clicked only after that
        // holds.
        RunningCentral.await(() -> menu.findViewById(R.id.btnMenuBusway).isEnabled());
        menu.findViewById(R.id.btnMenuBusway).performClick();
        // The busway button must start the hub; it is checked before the hub is built from that
        // same intent.
        Intent hub = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoomTabbedBuswayActivity.class.getName(), hub.getComponent().getClassName());
        RoomTabbedBuswayActivity activity = Robolectric.buildActivity(RoomTabbedBuswayActivity.class, hub).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The hub is returned only once its tab bar has tabs, so callers can count tabs or select
        // one straight away.
        RunningCentral.await(() -> tabs.getTabCount() > 0);
        return activity;
    }

    @Test
    public void hubShowsTheCityTabsAnAdAndItsMenu() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        // Five tabs; selectTab uses them as 0 list, 1 news, 2 info, 3 TransJakarta Cares and 4
        // map.
        assertEquals(5, tabs.getTabCount());
        // A non-null last request shows the hub asked for an ad while it was being set up.
        assertNotNull(((AdView) hub.findViewById(R.id.adView)).getLastRequest());

        // Each menu click is followed by a read that removes the intent it started, so every check
        // sees only its own start.
        shadowOf(hub).clickMenuItem(R.id.action_near_by);
        assertEquals(RoomBwNearByActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(R.id.busway_menu_fav);
        assertEquals(RoomFavoriteActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(android.R.id.home);
        assertEquals(MainMenu.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the search service the hub started, off the main thread as IntentService does. */
    static void runSearch(Intent service) throws Exception {
        // Fails at once if the hub started some other service than the expected search.
        assertEquals(RoomSearchWithNearService.class.getName(), service.getComponent().getClassName());
        RoomSearchWithNearService s = Robolectric.buildService(RoomSearchWithNearService.class, service).create().get();
        // onHandleIntent is protected, so it is called by reflection on a worker thread, as an
        // IntentService runs it.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(s, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, service)));
        worker.start();
        // join lets the search finish, and the looper idle then runs anything it queued for the
        // main thread.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        s.onDestroy();
    }

    @Test
    public void searchDialogRefusesAnUnknownShelterAndASearchOpensTheResult() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        hub.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchDialog dialog = (SearchDialog) hub.getSupportFragmentManager().findFragmentByTag("Search BW dialog");
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        AutoCompleteTextView start = shown.findViewById(R.id.aucStart);
        AutoCompleteTextView destination = shown.findViewById(R.id.aucDestination);
        // The dialog's suggestions come in later, so the test waits for the adapter before typing.
        RunningCentral.await(() -> start.getAdapter() != null);

        start.setText("Pulo Gadung");
        // "Atlantis" is not a shelter, so the dialog must refuse the search.
        destination.setText("Atlantis");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast must name the unknown shelter, and the next line checks that no service was
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Atlantis"));
        assertEquals(null, shadowOf(hub).getNextStartedService());

        destination.setText("Blok M");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted search starts the service, and runSearch then runs it to the end.
        Intent service = shadowOf(hub).getNextStartedService();
        runSearch(service);
        // The result activity is read from the application's started activities, after the search
        // has run.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomJGraphTResultActivity.class.getName(), result.getComponent().getClassName());
        // no corridor runs from Pulo Gadung to Blok M: Koridor 2 to Monas, then Koridor 1
        assertEquals(Arrays.asList(TRANSFER_PATH), result.getStringArrayListExtra("path"));
        // A trip with a transfer has no direct route name.
        assertEquals(null, result.getStringExtra("direct_route_name"));

        // Koridor 1 runs from Blok M to Monas: its own stops in its own direction
        runSearch(new Intent(service).putExtra(ExtraKeys.start, "Blok M").putExtra(ExtraKeys.destination, "Monas"));
        Intent direct = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Koridor 1", direct.getStringExtra("direct_route_name"));
        // Koridor 1 serves these stops in reverse order from the tail of TRANSFER_PATH, which ends
        // Monas, Bundaran HI, Dukuh Atas 1, Bundaran Senayan, Blok M.
        assertEquals(Arrays.asList("Blok M", "Bundaran Senayan", "Dukuh Atas 1", "Bundaran HI", "Monas"),
                direct.getStringArrayListExtra("path"));
    }

    /** Shows the tab at position and returns its fragment. */
    static Fragment selectTab(RoomTabbedBuswayActivity hub, int position, Class<?> type) {
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        // Idling lets the pager attach the fragment for the chosen page before the fragments are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its type rather than by page index, since the fragment list is
        // not kept in tab order.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // The error names the missing fragment type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void mapTabDrawsEveryMainAndAltCorridorAndCentresOnTheUserOnceALocationArrives() throws Exception {
        // Permission is granted before the hub starts, so the map tab can follow the user's
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RoomTabbedBuswayActivity hub = openHub();
        Fragment tab = selectTab(hub, 4, BwMapFragment.class);
        // The map tab keeps its map in a private field named "googleMap".
        RunningCentral.await(() -> ReflectionHelpers.getField(tab, "googleMap") != null);
        GoogleMap map = ReflectionHelpers.getField(tab, "googleMap");
        // Four lines: one for each MAIN and ALT corridor.
        RunningCentral.await(() -> map.getPolylines().size() == 4);
        List<Integer> colors = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            colors.add(line.getColor());
        }
        // Koridor 1, 2 and 6 (MAIN) and 6A (ALT); no feeder, APTB or transit line
        for (String color : new String[]{"#D31F26", "#2E3192", "#7C4199", "#9C64C0"}) {
            // parseColor turns "#RRGGBB" into the ARGB int that Polyline.getColor returns, so the
            // two can be compared.
            assertTrue(color, colors.contains(android.graphics.Color.parseColor(color)));
        }

        // After a location arrives, the camera must be centred on exactly that point.
        RoomBwNearByActivityTest.moveTo(-6.2000, 106.8200);
        RunningCentral.await(() -> new LatLng(-6.2000, 106.8200).equals(map.getCameraPosition().target));
    }

    /**
     * Measures and lays out the list at an exact 480 by 1600. Without this the list has no
     * laid-out children for tap to hit.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void buswayListOpensTheCorridorStopsWhichSaveAFavouriteAndOpenTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RoomTabbedBuswayActivity hub = openHub();
        // Tab 0 holds the corridor list.
        Fragment tab = selectTab(hub, 0, BuswayListFragment.class);
        RecyclerView corridors = tab.getView().findViewById(R.id.recyclerview);
        CorridorSelectAdapter adapter = (CorridorSelectAdapter) corridors.getAdapter();
        List<String> names = new ArrayList<>();
        // Reads the name of each corridor row in adapter order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        // Four corridors, in this order.
        assertEquals(Arrays.asList("Koridor 1", "Koridor 2", "Koridor 6", "Koridor 6A"), names);

        // Row 1 is Koridor 2, which should open the older stop screen.
        RoomJGraphTResultActivityTest.layOutAndTap(corridors, 1);
        Intent routeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BWRouteActivity.class.getName(), routeIntent.getComponent().getClassName());
        BWRouteActivity route = Robolectric.buildActivity(BWRouteActivity.class, routeIntent).setup().get();
        // Idling lets the stop screen finish its posted setup before the favourite click.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) route.findViewById(R.id.chkBWFav)).performClick();
        // The favourite is saved under the private corridorLabel, and that label is then looked up
        // as a BUSWAY favourite.
        String label = ReflectionHelpers.getField(route, "corridorLabel");
        assertTrue(label, DatabaseManager.getInstance(route).getFavoriteDao().exists(FavType.BUSWAY, label));

        RecyclerView stops = route.findViewById(R.id.recyclerview);
        // Row 2 of the stop list should open the older map screen.
        RoomJGraphTResultActivityTest.layOutAndTap(stops, 2);
        Intent mapIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BWMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // The chosen stop is read from the intent instead of fixed in the test, so the check
        // follows whatever stop row 2 shows.
        String chosen = mapIntent.getStringExtra("selected_shelter");
        BWMapActivity mapScreen = Robolectric.buildActivity(BWMapActivity.class, mapIntent).setup().get();
        RunningCentral.await(() -> ReflectionHelpers.getField(mapScreen, "map") != null);
        GoogleMap map = ReflectionHelpers.getField(mapScreen, "map");
        // The condition is that at least one line has been drawn.
        RunningCentral.await(() -> !map.getPolylines().isEmpty());
        // both directions draw a marker per stop
        assertTrue(chosen, RoomJGraphTResultActivityTest.shown(map, chosen));
    }

    @Test
    public void myLocationSettingOpensTheSimpleSearchWhosePickerReturnsATappedShelterOrAPinnedPoint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This setting makes the fab open the simple dialog, tagged "Search BW dialog 2", instead
        // of the plain one. commit writes it at once, before the hub is built.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_my_location), true).commit();
        RoomTabbedBuswayActivity hub = openHub();
        hub.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleSearchDialog dialog = (SimpleSearchDialog) hub.getSupportFragmentManager().findFragmentByTag("Search BW dialog 2");
        TextView start = dialog.getDialog().findViewById(R.id.txtStart);
        start.performClick();
        // The start field opens the shelter picker for a result.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(RoomSelectShelterActivity2.class.getName(), pick.getComponent().getClassName());

        // the corridor tree: open the first corridor and tap its first stop
        RoomSelectShelterActivity2 picker = Robolectric.buildActivity(RoomSelectShelterActivity2.class, pick).setup().get();
        RecyclerView tree = picker.findViewById(R.id.rcyShelterName);
        RunningCentral.await(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        // Tapping row 0 opens the first corridor. The wait for more than seven rows confirms its
        // stops appeared, and row 1 is then its first stop.
        RoomJGraphTResultActivityTest.layOutAndTap(tree, 0);
        RunningCentral.await(() -> tree.getAdapter().getItemCount() > 7);
        RoomJGraphTResultActivityTest.layOutAndTap(tree, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // the tree lists every corridor but the transit links, by name: "APTB Bekasi" comes first
        assertEquals("Bekasi", shadowOf(picker).getResultIntent().getStringExtra("shelter"));

        // Map Location: a point pinned on PinMapActivity
        RoomSelectShelterActivity2 picker2 = Robolectric.buildActivity(RoomSelectShelterActivity2.class, pick).setup().get();
        // "Map Location" opens the pin screen for a result.
        picker2.findViewById(R.id.txtOnMap).performClick();
        Intent pinIntent = shadowOf(picker2).getNextStartedActivityForResult().intent;
        PinMapActivity pin = Robolectric.buildActivity(PinMapActivity.class, pinIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LatLng place = new LatLng(-6.1900, 106.8300);
        ((PlaceAutocompleteFragment) pin.getFragmentManager().findFragmentById(R.id.aucPlaces))
                .selectPlace("p1", "Sarinah", "Jl. Thamrin", place);
        shadowOf(Looper.getMainLooper()).idle();
        pin.findViewById(R.id.btnPickOnMap).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals(place, shadowOf(pin).getResultIntent().getParcelableExtra("latlng"));

        // The pin screen's result is handed back to the second picker with the same request
        // intent, which mirrors the framework's result delivery.
        shadowOf(picker2).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        Intent picked = shadowOf(picker2).getResultIntent();
        assertEquals("Map Location", picked.getStringExtra("shelter"));
        // The picker's result is given to the hub, which must label the start field and store the
        // point as the view model's origin.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("Map Location", start.getText().toString());
        assertEquals(place, ReflectionHelpers.<Object>getField(ReflectionHelpers.getField(hub, "viewModel"), "origin"));
    }

    @Test
    public void newsTabLoadsAPageOnSelectionTheNextOnScrollAndNewerItemsOnRefresh() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        Fragment tab = selectTab(hub, 1, BwNewsFragment.class);
        RecyclerView news = tab.getView().findViewById(R.id.recyclerview);
        // the first page of 5, then, as 5 rows leave the end of the list in sight, the next (1 left)
        RunningCentral.await(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 6);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The scroll listener is a private field, read so the test can call onScrolled directly.
        EndlessRecyclerOnScrollListener endless = ReflectionHelpers.getField(tab, "scrollListener");
        // the server has no seventh busway item: its error is shown
        layOut(news);
        // A scroll of 100 pixels asks for the next page, which the server lacks, and the wait that
        // follows is for its error toast.
        endless.onScrolled(news, 0, 100);
        RunningCentral.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // Adds a news item to the server's store through the private constructor of its News
        // class; the arguments must be in the constructor's order.
        Object store = central.server.getStore();
        List<Object> items = ReflectionHelpers.getField(store, "news");
        items.add(ReflectionHelpers.callConstructor(Class.forName("central.CentralServer$News"),
                ReflectionHelpers.ClassParameter.from(String.class, "Jakarta"),
                ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(String.class, "Koridor 13 opens today."),
                ReflectionHelpers.ClassParameter.from(String.class, "2026-12-01 07:00:00"),
                ReflectionHelpers.ClassParameter.from(String.class, "MANUAL")));
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
        // setRefreshing does not call the listener, so the private mListener is read and onRefresh
        // is called by hand, as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // the newer item replaces the list, which then pages on from it
        RunningCentral.await(() -> !swipe.isRefreshing() && "Koridor 13 opens today.".equals(
                ((List<NewsContent>) ReflectionHelpers.getField(news.getAdapter(), "contents")).get(0).getContent()));
    }

    @Test
    public void infoTabShowsItsTextsAndTheTcaresButtonCalls() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        Fragment info = selectTab(hub, 2, BwInfoFragment.class);
        WebView tj = info.getView().findViewById(R.id.webBwTj);
        // The info tab loads its string resource as HTML data, and the text loaded must be exactly
        // that resource.
        assertEquals(hub.getString(R.string.info_busway_tj), shadowOf(tj).getLastLoadDataWithBaseURL().data);
        Fragment tcares = selectTab(hub, 3, BwTcaresFragment.class);
        WebView text = tcares.getView().findViewById(R.id.webBwTcares);
        assertEquals(hub.getString(R.string.info_busway_transjakarta_cares), shadowOf(text).getLastLoadDataWithBaseURL().data);
        // without the call permission the tap asks for it and calls nobody
        tcares.getView().findViewById(R.id.btnCallTcares).performClick();
        // The first tap asks for CALL_PHONE and calls nobody; the request shows up as a started
        // permission activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // With the permission granted, a second tap starts the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tcares.getView().findViewById(R.id.btnCallTcares).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the help line number.
        assertEquals(Uri.parse("tel:1500 102"), call.getData());
    }

    @Test
    public void anUnknownStopOrNoPathFromTheSimpleSearchIsToldOnTheHub() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        // SimpleSearchDialog checks only that both names are filled in
        Intent search = new Intent(hub, RoomSearchWithNearService.class);
        // Unlike the dialog, this search is sent straight to the service, so the unknown name
        // reaches the route search.
        search.putExtra("start", "Monas");
        search.putExtra("destination", "Atlantis");
        runSearch(search);
        // The service reports the unknown stop in a toast and starts no result screen.
        assertEquals("checkMultiRoute: can't find destination node Atlantis", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Feeder 1F runs one way only, from Lebak Bulus: no corridor leads to it
        runSearch(new Intent(search).putExtra("start", "Fatmawati").putExtra("destination", "Lebak Bulus"));
        // The start and the destination both exist, but no path joins them, and the toast reports
        // that.
        assertEquals("searchUsingNewEngine: can't find route from Fatmawati to Lebak Bulus", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPremiumPurchaseHidesTheHubsAd() throws Exception {
        com.android.billingclient.api.BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        // The try/finally turns the ads flag back on even if the wait fails.
        try {
            RoomTabbedBuswayActivity hub = openHub();
            AdView ad = hub.findViewById(R.id.adView);
            // The purchase must hide the hub's ad completely.
            RunningCentral.await(() -> ad.getVisibility() == View.GONE);
        } finally {
            // the ads setting is a process-wide singleton
            net.pelnonor.komutta.util.AdsManager.INSTANCE.setShowAds(true);
        }
    }

    @Test
    public void searchDialogPickerReturnsTheShelterTappedInTheCorridorTree() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        hub.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchDialog dialog = (SearchDialog) hub.getSupportFragmentManager().findFragmentByTag("Search BW dialog");
        // The destination pick button opens the older picker for a result.
        dialog.getDialog().findViewById(R.id.btnPickDestination).performClick();
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(RoomSelectShelterActivity.class.getName(), pick.getComponent().getClassName());
        RoomSelectShelterActivity picker = Robolectric.buildActivity(RoomSelectShelterActivity.class, pick).setup().get();
        RecyclerView tree = picker.findViewById(R.id.rcyShelterName);
        RunningCentral.await(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        // The same corridor tree as the simple picker: open the first corridor, then tap its first
        // stop.
        RoomJGraphTResultActivityTest.layOutAndTap(tree, 0);
        RunningCentral.await(() -> tree.getAdapter().getItemCount() > 7);
        RoomJGraphTResultActivityTest.layOutAndTap(tree, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is given back to the hub, which must put "Bekasi" into the dialog's
        // destination field.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Bekasi", ((TextView) dialog.getDialog().findViewById(R.id.aucDestination)).getText().toString());
    }
}
