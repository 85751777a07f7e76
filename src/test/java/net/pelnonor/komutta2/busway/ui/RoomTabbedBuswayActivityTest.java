package net.pelnonor.komutta2.busway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.google.android.gms.ads.AdView;

import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class RoomTabbedBuswayActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Starts the app from its launcher and presses the busway button, as a user does. */
    static RoomTabbedBuswayActivity openHub() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
        RunningCentral.await(() -> menu.findViewById(R.id.btnMenuBusway).isEnabled());
        menu.findViewById(R.id.btnMenuBusway).performClick();
        Intent hub = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoomTabbedBuswayActivity.class.getName(), hub.getComponent().getClassName());
        RoomTabbedBuswayActivity activity = Robolectric.buildActivity(RoomTabbedBuswayActivity.class, hub).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        RunningCentral.await(() -> tabs.getTabCount() > 0);
        return activity;
    }

    @Test
    public void hubShowsTheCityTabsAnAdAndItsMenu() throws Exception {
        RoomTabbedBuswayActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        assertNotNull(((AdView) hub.findViewById(R.id.adView)).getLastRequest());

        shadowOf(hub).clickMenuItem(R.id.action_near_by);
        assertEquals(RoomBwNearByActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(R.id.busway_menu_fav);
        assertEquals(RoomFavoriteActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(android.R.id.home);
        assertEquals(MainMenu.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
