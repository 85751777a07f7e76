/*
 * Seeds five favourites of four kinds, opens the favourites screen, and checks that the list puts
 * each kind under its own header row and that a tap on each favourite starts that kind's screen
 * with the extras the screen reads. The two tap helpers call the screen's click handler. They then
 * poll the main looper for the next started activity. A busway trip takes a longer path: its tap
 * starts a search service, which the test runs itself on its own thread before polling for the
 * result screen. Finally, deleting all favourites clears the list, and a freshly built screen also
 * loads none.
 */
package net.pelnonor.komutta2.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import net.pelnonor.komutta.adapter.FavoriteAdapter;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.angkot.ui.RoomAngkotRouteActivity;
import net.pelnonor.komutta2.busway.service.RoomSearchWithNearService;
import net.pelnonor.komutta2.busway.ui.BWRouteActivity2;
import net.pelnonor.komutta2.busway.ui.RoomJGraphTResultActivity;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.repository.FavoriteRepository;
import net.pelnonor.komutta2.taxi.ui.PhoneDialog2;
import net.pelnonor.komutta2.train.ui.RoomStationScheduleActivity;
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

@RunWith(RobolectricTestRunner.class)
public class RoomFavoriteActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Taps the row named name (rows are saved on a pool of threads, in any order). */
    private static Intent tap(RoomFavoriteActivity favorites, String name) throws Exception {
        // Looks the row up by name because the repository inserts on its own executor, so
        // favourites within a group can land at any position.
        FavoriteAdapter adapter = (FavoriteAdapter)
                ((RecyclerView) favorites.findViewById(R.id.rcyFavorite)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                return tap(favorites, i);
            }
        }
        // The message is the missing name, so a failure shows which favourite never appeared.
        throw new AssertionError(name);
    }

    /** Taps row position and returns the screen it starts, or null. */
    private static Intent tap(RoomFavoriteActivity favorites, int position) throws Exception {
        // The handler is given only a position, so the view argument can be null.
        favorites.onItemClick(null, position);
        return next(favorites);
    }

    /**
     * Returns null once 800 ms pass with no start, which is how a header tap proves it opens
     * nothing and so costs the full wait. Each round idles the main looper so posted work runs,
     * then sleeps 20 ms so background threads can progress.
     */
    private static Intent next(RoomFavoriteActivity favorites) throws Exception {
        long end = System.currentTimeMillis() + 800;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(favorites).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    /** The drawer's favourites item starts the screen with no extras (MainMenuTest). */
    @Test
    public void favouritesAreGroupedAndEachKindOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshApp.installCities();
        // as BWRouteActivity2, RoomJGraphTResultActivity, RoomStationScheduleActivity, PhoneDialog2
        // and RoomAngkotRouteActivity save them
        FavoriteRepository saved = new FavoriteRepository(AppDatabase.getDatabase(app), new DiskExecutor());
        // The third argument is the data the taps turn into extras; the assertions below expect
        // "none,1" to come back as corridor_id 1.
        saved.insertFavorite(FavType.BUSWAY, "Koridor 1", "none,1");
        // With no data, the name itself is expected to split at " - " into start "Blok M" and
        // destination "Bundaran Senayan".
        saved.insertFavorite(FavType.BUSWAY, "Blok M - Bundaran Senayan", "");
        saved.insertFavorite(FavType.TRAIN, "Jakarta Kota", "");
        saved.insertFavorite(FavType.TAXI, "Blue Bird", "1");
        // The name is expected to split into vehicle_name "Mikrolet" and vehicle_no "M09", and the
        // data into id_trayek 1.
        saved.insertFavorite(FavType.ANGKOT, "Mikrolet - M09", "none,1");

        RoomFavoriteActivity favorites = Robolectric.buildActivity(RoomFavoriteActivity.class, new Intent()).setup().get();
        RecyclerView list = favorites.findViewById(R.id.rcyFavorite);
        // Worked count: five favourites plus four headers gives 9 rows. Busway takes rows 0 to 2,
        // train rows 3 to 4, taxi rows 5 to 6 and the angkot group, headed "Bus", rows 7 to 8. The
        // rows load off the main thread, hence the wait.
        RunningCentral.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        String[] headers = {"Busway", "Train", "Taxi", "Bus"};
        int[] headerRows = {0, 3, 5, 7};
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], ((FavoriteAdapter) list.getAdapter())
                    .getItem(headerRows[i]).getName());
            assertNull(tap(favorites, headerRows[i]));
        }

        Intent corridor = tap(favorites, "Koridor 1");
        assertEquals(BWRouteActivity2.class.getName(), corridor.getComponent().getClassName());
        assertEquals(1, corridor.getIntExtra("corridor_id", 0));
        Intent station = tap(favorites, "Jakarta Kota");
        assertEquals(RoomStationScheduleActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("Jakarta Kota", station.getStringExtra("station"));
        Intent taxi = tap(favorites, "Blue Bird");
        assertEquals(PhoneDialog2.class.getName(), taxi.getComponent().getClassName());
        assertEquals(1, taxi.getIntExtra("taxi_id", 0));
        Intent angkot = tap(favorites, "Mikrolet - M09");
        assertEquals(RoomAngkotRouteActivity.class.getName(), angkot.getComponent().getClassName());
        assertEquals(1, angkot.getIntExtra("id_trayek", 0));
        assertEquals("Mikrolet", angkot.getStringExtra("vehicle_name"));
        assertEquals("M09", angkot.getStringExtra("vehicle_no"));

        // a busway trip: the search service runs, and its result opens the result screen
        assertNull(tap(favorites, "Blok M - Bundaran Senayan"));
        // The tap started a service rather than an activity; Robolectric only records it, so the
        // test builds the service from that intent and runs it.
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals(RoomSearchWithNearService.class.getName(), search.getComponent().getClassName());
        RoomSearchWithNearService service = Robolectric.buildService(RoomSearchWithNearService.class, search).create().get();
        // onHandleIntent is called by reflection on a separate thread, and join waits for it
        // before the screen is polled for the result it triggers.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, search)));
        worker.start();
        worker.join();
        Intent result = next(favorites);
        assertEquals(RoomJGraphTResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Blok M", result.getStringExtra("start"));
        assertEquals("Bundaran Senayan", result.getStringExtra("destination"));

        shadowOf(favorites).clickMenuItem(R.id.fav_menu_delete_all);
        // The count is checked at once, so the adapter is cleared within the menu click itself.
        assertEquals(0, list.getAdapter().getItemCount());
        // A new screen reads the database again, which checks that the delete reached storage and
        // not only the list.
        RoomFavoriteActivity again = Robolectric.buildActivity(RoomFavoriteActivity.class, new Intent()).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.rcyFavorite);
        Thread.sleep(300);
        RunningCentral.await(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() == 0);
    }
}
