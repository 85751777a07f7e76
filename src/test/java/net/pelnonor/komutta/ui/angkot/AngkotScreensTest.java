package net.pelnonor.komutta.ui.angkot;

import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.follow;
import static net.pelnonor.komutta2.angkot.ui.RoomAngkotTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView page(TabbedAngkotActivity hub, int position) {
        ViewPager pager = hub.findViewById(R.id.viewpager);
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

        tapRow(stops, 3);
        AngkotMapActivity map = follow(route, AngkotMapActivity.class);
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        RunningCentral.await(() -> shown[0] != null && shown[0].getPolylines().size() == 2);
        assertEquals("Cawang", shownInfo(shown[0]));

        shadowOf(map).clickMenuItem(R.id.search_menu);
        idle();
        AlertDialog search = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("search dialog")).getDialog();
        ((AutoCompleteTextView) search.findViewById(R.id.aucSearch)).setText("Gambir");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Gambir", shownInfo(shown[0]));
    }

    static String shownInfo(GoogleMap map) {
        String title = null;
        for (Marker m : map.getMarkers()) if (m.isInfoWindowShown()) title = m.getTitle();
        return title;
    }
}
