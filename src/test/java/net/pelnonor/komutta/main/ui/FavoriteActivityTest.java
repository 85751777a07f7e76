/*
 * Drives FavoriteActivity with favourites saved through the older FavoriteDao and checks where a
 * tap on each one leads. After FreshApp installs the cities, four favourites of four kinds are
 * inserted, and the list then shows seven rows. Tapping a row named "Busway" starts nothing. The
 * corridor, taxi and angkot favourites open their older screens with extras taken from the saved
 * data. The route favourite starts SearchWithNearService instead; its work is run by hand to reach
 * the result screen. The delete-all menu then empties the list.
 */
package net.pelnonor.komutta.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import net.pelnonor.komutta.adapter.FavoriteAdapter;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.ui.angkot.AngkotRouteActivity;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;
import net.quamevel.transroute.taxi.PhoneDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * tap finds the first row whose name matches, clicks it with a null view, runs the main looper
     * and returns the next started activity, or null if none was started. When no row matches, it
     * throws an AssertionError carrying the name.
     */
    private static Intent tap(FavoriteActivity favorites, String name) {
        FavoriteAdapter adapter = (FavoriteAdapter)
                ((RecyclerView) favorites.findViewById(R.id.rcyFavorite)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                favorites.onItemClick(null, i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(favorites).getNextStartedActivity();
            }
        }
        throw new AssertionError(name);
    }

    /** The older screens' favourite menus start it with no extras. */
    @Test
    public void userDbFavouritesOpenTheOlderScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshApp.installCities();
        // as BWRouteActivity, SearchResultActivity, PhoneDialog and AngkotRouteActivity save them
        FavoriteDao saved = DatabaseManager.getInstance(app).getFavoriteDao();
        // The third argument is the saved data: "none,1" for the corridor and the angkot route and
        // "1" for the taxi, each giving the id 1 read back from the extras below. The route
        // favourite saves an empty string.
        saved.insertFavorite(FavType.BUSWAY, "Koridor 1", "none,1");
        saved.insertFavorite(FavType.BUSWAY, "Blok M - Bundaran Senayan", "");
        saved.insertFavorite(FavType.TAXI, "Blue Bird", "1");
        saved.insertFavorite(FavType.ANGKOT, "Mikrolet - M09", "none,1");

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, new Intent()).setup().get();
        RecyclerView list = favorites.findViewById(R.id.rcyFavorite);
        assertEquals(7, list.getAdapter().getItemCount());
        assertNull(tap(favorites, "Busway"));

        Intent corridor = tap(favorites, "Koridor 1");
        assertEquals(BWRouteActivity.class.getName(), corridor.getComponent().getClassName());
        assertEquals(1L, corridor.getLongExtra("corridor_id", 0));
        Intent taxi = tap(favorites, "Blue Bird");
        assertEquals(PhoneDialog.class.getName(), taxi.getComponent().getClassName());
        assertEquals(1L, taxi.getLongExtra("_id", 0));
        Intent angkot = tap(favorites, "Mikrolet - M09");
        assertEquals(AngkotRouteActivity.class.getName(), angkot.getComponent().getClassName());
        assertEquals(1L, angkot.getLongExtra("id_trayek", 0));
        // The angkot favourite's name "Mikrolet - M09" is split around " - " into bus_name and
        // bus_code.
        assertEquals("Mikrolet", angkot.getStringExtra("bus_name"));
        assertEquals("M09", angkot.getStringExtra("bus_code"));

        // The route favourite starts no activity. It starts a service instead, whose intent is
        // read from the application's shadow rather than from the activity's.
        assertNull(tap(favorites, "Blok M - Bundaran Senayan"));
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals(SearchWithNearService.class.getName(), search.getComponent().getClassName());
        // The started service does not run by itself here. So it is built from its intent, and
        // onHandleIntent is called by reflection on a separate thread that is joined before the
        // test waits for the result screen.
        SearchWithNearService service = Robolectric.buildService(SearchWithNearService.class, search).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, search)));
        worker.start();
        worker.join();
        // The await uses peek so that polling does not consume the intent; getNextStartedActivity
        // then takes it.
        RunningCentral.await(() -> shadowOf(favorites).peekNextStartedActivity() != null);
        Intent result = shadowOf(favorites).getNextStartedActivity();
        assertEquals(JGraphtResultActivity2.class.getName(), result.getComponent().getClassName());
        // start is the first half of the favourite's name "Blok M - Bundaran Senayan".
        assertEquals("Blok M", result.getStringExtra("start"));

        shadowOf(favorites).clickMenuItem(R.id.fav_menu_delete_all);
        // After delete-all the adapter holds no rows at all, not just no favourites.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
