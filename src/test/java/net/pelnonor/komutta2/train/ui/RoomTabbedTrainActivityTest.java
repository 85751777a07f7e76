/*
 * Robolectric tests of RoomTabbedTrainActivity, the tabbed train screen, each run against the
 * RunningCentral server rule and a FreshApp rule. Most tests reach the screen through openHub,
 * which clicks MainMenu's train button and builds the activity from the Intent that click started.
 * They then drive the views, the options menu, the ViewPager tabs and the results of started
 * activities. Assertions read the next started Intent, dialogs, toasts and fields read by
 * reflection. The fragment helper finds a tab's fragment among those the pager has already added.
 */
package net.pelnonor.komutta2.train.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.otto.ThreadEnforcer;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.MainThreadBus;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.pelnonor.komutta2.train.ui.fragment.TrainInfoFragment;
import net.pelnonor.komutta2.train.ui.fragment.TrainMapFragment;
import net.pelnonor.komutta2.train.ui.fragment.TrainNewsFragment;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.MainMenuTest;
import net.quamevel.transroute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import central.RunningCentral;

/** The train hub as MainMenu's train button opens it, with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class RoomTabbedTrainActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Ads on and a fresh event bus: earlier tests' screens stay registered on the old one. */
    @Before
    public void adsOnAndFreshBus() {
        // The ad assertions depend on this flag: hubShowsFourTabsAdsAndItsMenu expects an ad
        // request, and aPremiumPurchaseHidesTheAds expects a purchase to override the flag and
        // hide the view.
        AdsManager.INSTANCE.setShowAds(true);
        ReflectionHelpers.setField(BusProvider.BUS, "bus", new MainThreadBus(ThreadEnforcer.ANY));
    }

    /**
     * Opens the hub the way a user would, so the path from MainMenu to the hub is checked on every
     * call. The Intent is taken from MainMenu's shadow, and its class is asserted before the
     * activity is built from it. The final idle runs work posted to the main looper during setup,
     * so callers get a hub whose posted work has already run.
     */
    static RoomTabbedTrainActivity openHub() throws Exception {
        MainMenu menu = MainMenuTest.launch();
        menu.findViewById(R.id.btnMenuTrain).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoomTabbedTrainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when the
        // method returns.
        RoomTabbedTrainActivity hub = Robolectric.buildActivity(RoomTabbedTrainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return hub;
    }

    @Test
    public void hubShowsFourTabsAdsAndItsMenu() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        // Only the first and last tab titles are checked; the middle two tabs are checked through
        // their fragments in later tests.
        assertEquals(4, tabs.getTabCount());
        assertEquals(hub.getString(R.string.schedule), tabs.getTabAt(0).getText());
        assertEquals(hub.getString(R.string.map), tabs.getTabAt(3).getText());
        AdView ad = hub.findViewById(R.id.adView);
        assertNotNull(ad.getLastRequest());

        // The menu items are passed straight to onOptionsItemSelected as RoboMenuItems, without
        // inflating the menu. getNextStartedActivity removes the Intent it returns, so the second
        // check sees only the second start.
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.actionNearBy));
        assertEquals(RoomTrainNearByActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.actionFav));
        assertEquals(RoomFavoriteActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first fragment of the requested type in the support fragment manager. If there
     * is none, it throws an AssertionError, which fails the calling test. Only fragments the pager
     * has already created can be found.
     */
    static <T> T fragment(RoomTabbedTrainActivity hub, Class<T> type) {
        for (Object f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theFabSearchOpensTheDeparturesOfTheTypedStationFromTheChosenHour() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        AutoCompleteTextView station = hub.findViewById(R.id.aucStationName);
        // The suggestions adapter is attached only after the station names load, so the text is
        // not typed before then.
        RunningCentral.await(() -> station.getAdapter() != null);
        station.setText("Mangg");
        // Typing the prefix "Mangg" narrows the suggestions to one station, Manggarai.
        RunningCentral.await(() -> station.getAdapter().getCount() == 1);
        assertEquals("Manggarai", station.getAdapter().getItem(0));

        station.setText("Manggarai");
        // The specific radio button switches the search to the chosen-hour mode. The spinner
        // selection at position 5 is what comes out as the "08.00" time extra checked below.
        hub.findViewById(R.id.rabSpecific).performClick();
        ((Spinner) hub.findViewById(R.id.spnTime)).setSelection(5);
        // Runs the spinner's posted selection callback before the search button reads the chosen
        // time.
        shadowOf(getMainLooper()).idle();
        hub.findViewById(R.id.fab).performClick();

        Intent departures = shadowOf(hub).getNextStartedActivity();
        assertEquals(RoomStationScheduleActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("Manggarai", departures.getStringExtra("station"));
        assertEquals(ScheduleEntry.DayType.SPECIFIC, departures.getSerializableExtra("range"));
        assertEquals("08.00", departures.getStringExtra("time"));
    }

    @Test
    public void aStationFromTheNearbyMapIsPrefilledAndThePickButtonOpensThePickerTheSettingNames() throws Exception {
        // This hub is built straight from an Intent rather than through openHub and MainMenu, so
        // the cities are installed here first.
        FreshApp.installCities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomTabbedTrainActivity.class)
                .putExtra("from_station", "Depok");
        RoomTabbedTrainActivity hub = Robolectric.buildActivity(RoomTabbedTrainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        AutoCompleteTextView station = hub.findViewById(R.id.aucStationName);
        assertEquals("Depok", station.getText().toString());

        // With the my-location setting not yet set, the pick button starts the plain
        // RoomSelectStationActivity picker.
        hub.findViewById(R.id.btnPickStation).performClick();
        assertEquals(RoomSelectStationActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // commit() writes the preference synchronously, so the next click already sees the setting
        // as true.
        PreferenceManager.getDefaultSharedPreferences(hub).edit()
                .putBoolean(hub.getString(R.string.key_my_location), true).commit();
        hub.findViewById(R.id.btnPickStation).performClick();
        Intent picker = shadowOf(hub).getNextStartedActivity();
        assertEquals(RoomSelectStationActivity2.class.getName(), picker.getComponent().getClassName());
        // Delivers the picker's result to the hub as if the picker had finished; the returned
        // station_name replaces the prefilled Depok.
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("station_name", "Bogor"));
        assertEquals("Bogor", station.getText().toString());
    }

    @Test
    public void aSearchNeedsAKnownStationAndFromAChosenHourAnHour() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        AutoCompleteTextView station = hub.findViewById(R.id.aucStationName);
        RunningCentral.await(() -> station.getAdapter() != null);
        // An unknown name stops the search with the wrong_station alert, and no activity is
        // started.
        station.setText("Nowhere");
        hub.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(hub.getString(R.string.wrong_station),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A known station in chosen-hour mode, with no hour picked in this fresh hub, is refused
        // with a toast instead.
        station.setText("Depok");
        hub.findViewById(R.id.rabSpecific).performClick();
        hub.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals("Select Time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNewsTabLoadsItsFirstPageWhenShownThenPagesOnAndRefreshesNewerNews() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        ViewPager pager = hub.findViewById(R.id.viewpager);
        RecyclerView news = fragment(hub, TrainNewsFragment.class).getView().findViewById(R.id.recyclerview);
        // The news list gets no adapter until its tab is shown.
        assertNull(news.getAdapter());
        // Page 1 is the news tab. Showing it loads the first page, and the list end being in view
        // then loads the next page.
        pager.setCurrentItem(1);
        // the first page, then, the end of the list in sight, the next (the sixth and last Jakarta train news)
        RunningCentral.await(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 6);

        // pull to refresh: only what is newer than the latest shown
        List<Object> items = ReflectionHelpers.getField(central.server.getStore(), "news");
        Constructor<?> newsItem = Class.forName("central.CentralServer$News").getDeclaredConstructor(
                String.class, int.class, String.class, String.class, String.class);
        newsItem.setAccessible(true);
        items.add(newsItem.newInstance("Jakarta", 2, "Trains run all night", "2026-12-01 07:00:00", "MANUAL"));
        SwipeRefreshLayout refresh = fragment(hub, TrainNewsFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        // Calls the SwipeRefreshLayout's private listener directly, standing in for a pull
        // gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        RunningCentral.await(() -> !refresh.isRefreshing());
        List<NewsContent> shown = ReflectionHelpers.getField(news.getAdapter(), "contents");
        // The refreshed item is expected at index 0 of the adapter's contents, ahead of the older
        // news.
        assertEquals("Trains run all night", shown.get(0).getContent());
    }

    @Test
    public void theInfoTabShowsTheTrainTextsAndTheMapTabEveryLineFocusingTheSearchedStation() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        ViewPager pager = hub.findViewById(R.id.viewpager);
        // Page 2 is the info tab; the idle lets its fragment create its view before the text is
        // read.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        TextView info = fragment(hub, TrainInfoFragment.class).getView().findViewById(R.id.textViewDesc);
        assertEquals(hub.getString(R.string.info_train_description), info.getText().toString());

        // Page 3 is the map tab. The map field is filled asynchronously, so the wait checks both
        // that it exists and that markers have been drawn.
        pager.setCurrentItem(3);
        TrainMapFragment mapTab = fragment(hub, TrainMapFragment.class);
        RunningCentral.await(() -> ReflectionHelpers.getField(mapTab, "map") != null
                && ((GoogleMap) ReflectionHelpers.getField(mapTab, "map")).getMarkers().size() > 0);
        GoogleMap map = ReflectionHelpers.getField(mapTab, "map");
        assertEquals(4, map.getPolylines().size());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // containsAll is used rather than equality, because a station can carry more than one
        // marker, one for each direction's line.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Jakarta Kota", "Bogor", "Bekasi", "Tanah Abang", "Manggarai")));

        // On the map tab, the shared search button opens the dialog fragment tagged "search
        // dialog" instead of starting the departures screen.
        hub.findViewById(R.id.fab).performClick();
        RunningCentral.await(() -> hub.getSupportFragmentManager().findFragmentByTag("search dialog") != null);
        AlertDialog search = (AlertDialog) ((DialogFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("search dialog")).getDialog();
        ((TextView) search.findViewById(R.id.aucSearch)).setText("Bekasi");
        // Confirming the dialog is expected to open the info window of a Bekasi marker and to move
        // the camera, which the two checks below wait for.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningCentral.await(() -> {
            for (Marker marker : map.getMarkers()) {
                // each direction's line has its own marker there
                if (marker.getTitle().equals("Bekasi") && marker.isInfoWindowShown()) return true;
            }
            return false;
        });
        // A tolerance of 1e-4 degrees absorbs floating-point differences in the camera target.
        assertEquals(106.9993, map.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void aPremiumPurchaseHidesTheAds() throws Exception {
        // The test purchase is registered before the hub is opened, so the purchase check made
        // while the hub starts already finds it.
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        RoomTabbedTrainActivity hub = openHub();
        RunningCentral.await(() -> hub.findViewById(R.id.adView).getVisibility() == View.GONE);
    }
}
