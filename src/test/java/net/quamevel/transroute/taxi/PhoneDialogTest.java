/*
 * Checks the path from a favourite taxi to PhoneDialog. A taxi saved through FavoriteDao is tapped
 * on the favourites screen, and the dialog must show the taxi's name and one phone number. Tapping
 * the number must start a dial Intent, and the favourite checkbox must remove and then restore the
 * stored favourite. Cities are installed first because the screen is built straight from its
 * Intent and not through MainMenu's first start.
 */
package net.quamevel.transroute.taxi;

import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta2.angkot.ui.RoomAngkotTest;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneDialogTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void olderFavouriteTaxiShowsItsNumbersDialsAndKeepsTheFavourite() {
        FreshApp.installCities();
        Context app = RuntimeEnvironment.getApplication();
        FavoriteDao favourites = DatabaseManager.getInstance(app).getFavoriteDao();
        favourites.insertFavorite(FavType.TAXI, "Express", "2");
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class)).setup().get();
        RoomAngkotTest.tapRow((RecyclerView) screen.findViewById(R.id.rcyFavorite), 1);
        PhoneDialog dialog = follow(screen, PhoneDialog.class);
        assertEquals("Express", ((TextView) dialog.findViewById(R.id.txtTaxiName)).getText().toString());
        ListView phones = dialog.findViewById(R.id.rcyPhone);
        assertEquals(1, phones.getAdapter().getCount());
        CheckBox favourite = dialog.findViewById(R.id.cbTaxiFav);
        // The checkbox starts checked because the taxi is already stored as a favourite.
        assertTrue(favourite.isChecked());

        // The adapter's own view and item id for row 0 are passed, so the list's click listener
        // gets the same arguments a real tap would give.
        phones.performItemClick(phones.getAdapter().getView(0, null, phones), 0, phones.getAdapter().getItemId(0));
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212650 9000", dial.getData().toString());

        // Each click toggles both the checkbox and the stored favourite: the first unchecks it and
        // deletes the row, the second checks it and saves the row again.
        favourite.performClick();
        assertFalse(favourites.exists(FavType.TAXI, "Express"));
        favourite.performClick();
        assertTrue(favourites.exists(FavType.TAXI, "Express"));
    }
}
