/*
 * Robolectric tests of the launcher screen, MainMenu. Each test starts it through launch(), then
 * drives its buttons, navigation drawer, dialogs and preferences, and checks the result: the
 * activities started next, the shared preferences, the database files and the route graph. Two
 * JUnit rules wrap every test. RunningCentral supplies the server whose store the sign-in test
 * reads. FreshApp's before() resets the task executor, sign-in, ads and billing state, and its
 * after() closes the databases and clears the singletons' static instances, so no test sees
 * another's accounts, purchases or open databases. StartApp reuses launch() as its way to bring
 * the menu up.
 */
package net.quamevel.transroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.main.ui.AppNewsActivity;
import net.pelnonor.komutta2.angkot.ui.RoomTabbedAngkotActivity;
import net.pelnonor.komutta2.busway.ui.RoomTabbedBuswayActivity;
import net.pelnonor.komutta2.iap.ui.RoomIap5Activity;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.pelnonor.komutta2.main.ui.SettingsActivity;
import net.pelnonor.komutta2.taxi.ui.SelectTaxiActivity2;
import net.pelnonor.komutta2.train.ui.RoomTabbedTrainActivity;


import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.busway.engine.ConsolidatedRouteEngine;

import org.threeten.bp.LocalDateTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Starts the manifest's launcher activity as the launcher does and waits for the menu. */
    public static MainMenu launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so the
        // assertion below fails if the manifest stops launching MainMenu.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainMenu.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in that order, so the menu is
        // fully shown before the wait begins.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
        View progress = menu.findViewById(R.id.progressBar);
        // Both conditions must hold before a test touches the menu: the progress bar being gone is
        // not on its own taken as the end of start-up, and a click on a still-disabled button
        // would start nothing.
        RunningCentral.await(() -> progress.getVisibility() == View.GONE
                && menu.findViewById(R.id.btnMenuBusway).isEnabled());
        return menu;
    }

    @Test
    public void firstStartInstallsEveryCityAndEnablesTheMenuOfJakarta() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainMenu menu = launch();
        for (String city : CityUtil.getCityNames()) {
            // length() is 0 for a missing file, so this checks each city's database exists and is
            // non-empty; the preference keyed by the lower-cased city name must hold the city's
            // id, the same version FreshApp.installCities records.
            assertTrue(city, app.getDatabasePath(CityUtil.getDbFileName(city)).length() > 0);
            assertEquals(CityUtil.getCityId(city),
                    PreferenceManager.getDefaultSharedPreferences(app).getInt(city.toLowerCase(), 0));
        }
        // No current_city is set here; the city-change test shows the data database is then
        // jakarta.db, and with that city all four hub buttons must be enabled.
        for (int id : new int[]{R.id.btnMenuBusway, R.id.btnMenuTrain, R.id.btnMenuTaxi, R.id.btnMenuAngkot}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aCityWithoutTrainsGreysTheTrainButton() throws Exception {
        // commit() writes synchronously, unlike apply(), so the preference is on disk before
        // MainMenu reads it during launch().
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("current_city", "Bandung").commit();
        MainMenu menu = launch();
        // launch() returns once the busway button is enabled, which can come before the train
        // button is greyed, so this second wait is needed before asserting.
        RunningCentral.await(() -> !menu.findViewById(R.id.btnMenuTrain).isEnabled());
        assertTrue(menu.findViewById(R.id.btnMenuAngkot).isEnabled());
        assertFalse(menu.findViewById(R.id.btnMenuTrain).isEnabled());
    }

    /**
     * performIdentifierAction fires the item's selection as a tap would, without opening the
     * drawer; idling the main looper then runs what the handler posted, such as a dialog
     * fragment's transaction.
     */
    static void drawer(MainMenu menu, int itemId) {
        NavigationView nav = menu.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so successive calls see successive
     * starts; with none recorded it returns null and getComponent() throws, failing the test.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachEnabledButtonOpensItsHub() throws Exception {
        MainMenu menu = launch();
        int[] ids = {R.id.btnMenuBusway, R.id.btnMenuTrain, R.id.btnMenuAngkot, R.id.btnMenuTaxi};
        Class<?>[] hubs = {RoomTabbedBuswayActivity.class, RoomTabbedTrainActivity.class,
                RoomTabbedAngkotActivity.class, SelectTaxiActivity2.class};
        // Under Robolectric, startActivity only records the Intent and the menu stays in front, so
        // the same menu can be clicked for each button in turn.
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(hubs[i].getName(), next(menu));
        }
    }

    /** Builds the search's route graph off the main thread, as RoomSearchWithNearService does. */
    private static boolean routeGraphHas(Context app, String stop) throws InterruptedException {
        // The one-element array lets the lambda hand its result out; join() makes the worker's
        // write visible to this thread before has[0] is read.
        boolean[] has = new boolean[1];
        Thread worker = new Thread(() -> has[0] = ConsolidatedRouteEngine.INSTANCE
                .getGraph(app, LocalDateTime.now()).containsVertex(stop));
        worker.start();
        worker.join();
        return has[0];
    }

    @Test
    public void changingCitySwitchesBothDatabasesTheSubtitleAndTheButtons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainMenu menu = launch();
        // The data database's path ends with the open city's file name, which is how this test
        // tells which city DatabaseManager has open; Blok M must be a vertex of that city's route
        // graph.
        assertTrue(DatabaseManager.getInstance(app).getDataDb().getPath().endsWith("jakarta.db"));
        assertTrue(routeGraphHas(app, "Blok M"));
        drawer(menu, R.id.actionChangeCity);
        // The change-city dialog is a framework android.app.DialogFragment, so it is looked up in
        // the framework FragmentManager by its tag, not in the support one.
        Fragment dialog = menu.getFragmentManager().findFragmentByTag("Change City Dialog");
        ListView cities = ((AlertDialog) ((android.app.DialogFragment) dialog).getDialog()).getListView();
        assertEquals(CityUtil.getCityNames().length, cities.getCount());
        // The list has one row per city name, and the click below uses the same index 1, the row
        // asserted to be Bandung.
        assertEquals("Bandung", cities.getItemAtPosition(1));
        shadowOf(cities).performItemClick(1);
        // Bandung greys the train button (see the test above), so the button turning disabled
        // shows the switch has reached the menu.
        RunningCentral.await(() -> !menu.findViewById(R.id.btnMenuTrain).isEnabled());
        assertEquals("Bandung", PreferenceManager.getDefaultSharedPreferences(app).getString("current_city", null));
        assertEquals("Bandung", menu.getSupportActionBar().getSubtitle());
        // The switch must move both the data database and the route graph: the graph built afresh
        // must now hold Cibiru.
        assertTrue(DatabaseManager.getInstance(app).getDataDb().getPath().endsWith("bandung.db"));
        assertTrue(routeGraphHas(app, "Cibiru"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheLanguageRelabelsTheMenu() throws Exception {
        MainMenu menu = launch();
        // items and screens are parallel arrays: the drawer item at index i must start the screen
        // at the same index.
        int[] items = {R.id.actionSettings, R.id.actionFav, R.id.actionNews, R.id.main_menu_iap2};
        Class<?>[] screens = {SettingsActivity.class, RoomFavoriteActivity.class, AppNewsActivity.class,
                RoomIap5Activity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(menu, items[i]);
            assertEquals(screens[i].getName(), next(menu));
        }
        // The version dialog's message must equal version_format filled with the versionName from
        // the package manager.
        drawer(menu, R.id.actionVersion);
        android.app.DialogFragment version = (android.app.DialogFragment)
                menu.getFragmentManager().findFragmentByTag("Version Dialog");
        String versionName = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
        TextView message = version.getDialog().findViewById(android.R.id.message);
        assertEquals(menu.getString(R.string.version_format, versionName), message.getText().toString());

        // Indonesian, chosen on the settings screen, relabels the menu when it comes back
        drawer(menu, R.id.actionSettings);
        // The Intent recorded by the settings drawer tap is built into a real SettingsActivity,
        // since Robolectric only records it and does not start it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_content))
                .findPreference("language").performClick();
        // Idling runs the posted fragment transaction, so the preference's dialog exists before it
        // is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView languages = ((android.support.v7.app.AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG")).getDialog()).getListView();
        assertEquals("Bahasa Indonesia", languages.getItemAtPosition(1).toString());
        // Position 1 with id 1 picks the second entry, the one asserted to read Bahasa Indonesia;
        // the preference must then hold its stored value in.
        languages.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("in", PreferenceManager.getDefaultSharedPreferences(menu).getString("language", null));
        // onResume is called by reflection instead of through the lifecycle, so the same menu
        // instance reacts to the new setting without being paused or recreated.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(menu, "onResume");
        // Locale's default is JVM-wide state that later tests in the same JVM would inherit; it is
        // reset before the assertion, which reads text the view already holds.
        java.util.Locale.setDefault(java.util.Locale.US);
        assertEquals("Kereta", ((TextView) menu.findViewById(R.id.lblMenu2)).getText().toString());
    }

    @Test
    public void signInShowsTheAccountAndSignOutClearsIt() throws Exception {
        MainMenu menu = launch();
        NavigationView nav = menu.findViewById(R.id.navigation_view);
        View header = nav.getHeaderView(0);
        // no account on the device: the chooser comes back empty and nothing changes
        header.findViewById(R.id.btnSignIn).performClick();
        // receiveResult delivers the chooser's result to onActivityResult for the Intent the
        // button started; RESULT_CANCELED with no data must leave Firebase signed out and the
        // sign-in button showing.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, header.findViewById(R.id.btnSignIn).getVisibility());

        // With a test account set, the same flow returns RESULT_OK, and the sign-in must reach the
        // server: its store then lists the account's user id.
        GoogleSignIn.setTestAccount("u-ana", "ana@example.com", "Ana");
        header.findViewById(R.id.btnSignIn).performClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        RunningCentral.await(() -> central.server.getStore().isSignedIn("u-ana"));
        RunningCentral.await(() -> header.findViewById(R.id.txtEmail).getVisibility() == View.VISIBLE);
        assertEquals("ana@example.com", ((TextView) header.findViewById(R.id.txtEmail)).getText().toString());
        assertNotNull(((android.widget.ImageView) header.findViewById(R.id.imgProfile)).getDrawable());
        // While signed in, the drawer gains an item with id 11; selecting it below signs out and
        // removes the item again.
        assertNotNull(nav.getMenu().findItem(11));
        header.findViewById(R.id.imgProfile).performClick();
        assertEquals(net.pelnonor.komutta2.main.ui.ProfileActivity.class.getName(), next(menu));

        drawer(menu, 11);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nav.getMenu().findItem(11));
        assertEquals(View.VISIBLE, header.findViewById(R.id.btnSignIn).getVisibility());
    }

    @Test
    public void bannerIsSetUpWithoutPremiumOnly() throws Exception {
        MainMenu menu = launch();
        // The first launch has no purchase, so an ad request must be made. The menu is then
        // finished and BillingManager's cached instance cleared, so the second launch reads the
        // purchase added below and not the first launch's billing state.
        RunningCentral.await(() -> ((AdView) menu.findViewById(R.id.adView)).getLastRequest() != null);
        menu.finish();
        org.robolectric.util.ReflectionHelpers.setStaticField(
                net.pelnonor.komutta2.iap.billing.BillingManager.class, "instance", null);
        // With the komutta.star1 purchase present, the second menu must hide the banner and never
        // make an ad request.
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        MainMenu premium = launch();
        AdView adView = premium.findViewById(R.id.adView);
        RunningCentral.await(() -> adView.getVisibility() == View.GONE);
        assertNull(adView.getLastRequest());
    }

    @Test
    public void startReinstallsOnlyOutdatedCitiesAndResetsAnOldUserDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.io.File bandung = app.getDatabasePath("bandung.db");
        java.io.File palembang = app.getDatabasePath("palembang.db");
        java.io.File user = app.getDatabasePath("user.db");
        bandung.getParentFile().mkdirs();
        // Each file gets the three bytes of old, so a length of exactly 3 later means the start
        // left that file untouched.
        for (java.io.File file : new java.io.File[]{bandung, palembang, user}) {
            java.nio.file.Files.write(file.toPath(), "old".getBytes());
        }
        // Bandung's stored version 1 differs from its city id, so it is outdated. Palembang's
        // equals its id, so it is current. The user database version 12 is below the 13 expected
        // after start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bandung", 1)
                .putInt("palembang", CityUtil.getCityId("Palembang")).putInt("USER_PREF_DB_VERSION", 12).commit();
        launch();
        // Bandung was reinstalled, so its file is longer than 3 bytes; Palembang's stays exactly
        // 3; user.db must be gone or rewritten.
        assertTrue(bandung.length() > 3);
        assertEquals(CityUtil.getCityId("Bandung"),
                PreferenceManager.getDefaultSharedPreferences(app).getInt("bandung", 0));
        assertEquals(3, palembang.length());
        assertFalse(user.exists() && user.length() == 3);
        assertEquals(13, PreferenceManager.getDefaultSharedPreferences(app).getInt("USER_PREF_DB_VERSION", 0));
    }

    @Test
    public void aFailedInstallKeepsTheOldVersionSoTheNextStartTriesAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a folder in the file's place: it can be neither deleted nor written
        java.io.File bandung = app.getDatabasePath("bandung.db");
        new java.io.File(bandung, "in-the-way").mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bandung", 1).commit();
        launch();
        // The install failed, so the stored version must stay 1 instead of becoming Bandung's id;
        // launch() returning at all shows the menu still comes up after the failure.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("bandung", 0));
    }
}
