package net.pelnonor.komutta2.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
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

import central.RunningCentral;

/** The train hub as MainMenu's train button opens it, with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class RoomTabbedTrainActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Before
    public void adsOn() {
        AdsManager.INSTANCE.setShowAds(true);
    }

    static RoomTabbedTrainActivity openHub() throws Exception {
        MainMenu menu = MainMenuTest.launch();
        menu.findViewById(R.id.btnMenuTrain).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoomTabbedTrainActivity.class.getName(), intent.getComponent().getClassName());
        RoomTabbedTrainActivity hub = Robolectric.buildActivity(RoomTabbedTrainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void hubShowsFourTabsAdsAndItsMenu() throws Exception {
        RoomTabbedTrainActivity hub = openHub();
        TabLayout tabs = hub.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(hub.getString(R.string.schedule), tabs.getTabAt(0).getText());
        assertEquals(hub.getString(R.string.map), tabs.getTabAt(3).getText());
        AdView ad = hub.findViewById(R.id.adView);
        assertNotNull(ad.getLastRequest());

        hub.onOptionsItemSelected(new RoboMenuItem(R.id.actionNearBy));
        assertEquals(RoomTrainNearByActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.actionFav));
        assertEquals(RoomFavoriteActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPremiumPurchaseHidesTheAds() throws Exception {
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), "komutta.star1");
        RoomTabbedTrainActivity hub = openHub();
        RunningCentral.await(() -> hub.findViewById(R.id.adView).getVisibility() == View.GONE);
    }
}
