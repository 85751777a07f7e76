/*
 * Opens the taxi list from the main menu and taps the first company to open its phone dialog. The
 * test checks that dialog's name and its two numbers. It then checks that tapping a number opens
 * the dialler with a tel: URI rather than placing a call, and that the favourite checkbox adds one
 * saved favourite and then removes it. follow, tapRow and favourites are shared with
 * RoomAngkotTest.
 */
package net.pelnonor.komutta2.taxi.ui;

import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.favourites;
import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.follow;
import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.MainMenuTest;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class TaxiTest {
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void taxiCompanyShowsItsNumbersDialsAndKeepsTheFavourite() throws Exception {
        MainMenu menu = MainMenuTest.launch();
        menu.findViewById(R.id.btnMenuTaxi).performClick();
        SelectTaxiActivity2 taxis = follow(menu, SelectTaxiActivity2.class);
        RecyclerView companies = taxis.findViewById(R.id.rcyTaxi);
        // The company list loads asynchronously; two companies are expected.
        RunningCentral.await(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() == 2);

        tapRow(companies, 0);
        // peek leaves the intent in place, so follow can still take it.
        RunningCentral.await(() -> shadowOf(taxis).peekNextStartedActivity() != null);
        PhoneDialog2 dialog = follow(taxis, PhoneDialog2.class);
        RecyclerView phones = dialog.findViewById(R.id.rcyPhone);
        RunningCentral.await(() -> phones.getAdapter() != null);
        assertEquals("Blue Bird", ((TextView) dialog.findViewById(R.id.txtTaxiName)).getText().toString());
        assertEquals(2, phones.getAdapter().getItemCount());

        tapRow(phones, 0);
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number keeps its space inside the tel: URI.
        assertEquals("tel:021794 1234", dial.getData().toString());

        CheckBox favourite = dialog.findViewById(R.id.cbTaxiFav);
        favourite.performClick();
        // Clicking once is awaited to one stored favourite, and clicking again to none, so the box
        // both saves and deletes.
        RunningCentral.await(() -> favourites("Blue Bird") == 1);
        favourite.performClick();
        RunningCentral.await(() -> favourites("Blue Bird") == 0);
    }
}
