/*
 * Drives the in-app store screen under Robolectric with the test billing client and the
 * RunningCentral server. Buy buttons are found by their tag in the laid-out carousel. An unpaid
 * click must store nothing. A supplied dupo purchase must be credited on the server, shown in a
 * toast and consumed, with no local row. A star purchase must turn off ads.
 */
package net.pelnonor.komutta2.iap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;

import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.ui.SettingsActivityTest;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class RoomIap5ActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** The carousel's buy button whose card is tagged tag. */
    private static Button buy(RoomIap5Activity store, String tag) {
        // The carousel is measured and laid out at a fixed 720x1200 so it creates its child views;
        // only those children are searched, and null means no visible card has that tag, which the
        // last wait treats as not yet.
        RecyclerView carousel = store.findViewById(R.id.recyclerview);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 720, 1200);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            Button button = carousel.getChildAt(i).findViewById(R.id.btnBuy);
            if (button != null && tag.equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }

    private static Object firstDupo(DupoRepository dupos) throws Exception {
        // Runs getFirstDupo on its own thread and waits for it, keeping the database read off the
        // main thread.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(dupos::getFirstDupo).get();
    }

    /** The drawer's store item starts the screen with no extras (MainMenuTest). */
    @Test
    public void unpaidGrantsNothingAndSuppliedPurchasesAreCreditedOrRemoveAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshApp.installCities();
        String idToken = SettingsActivityTest.signIn("61", 0);
        RoomIap5Activity store = Robolectric.buildActivity(RoomIap5Activity.class, new Intent()).setup().get();
        // Idling the main looper lets the carousel fill before its buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy 2 DuPO", buy(store, "DUPO_2").getText().toString());
        assertEquals("Remove Ads", buy(store, "NO_ADS").getText().toString());

        // billing answers unpaid: the flow ends with no purchase and no row
        buy(store, "DUPO").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A repository over the app database; a null first dupo means no local purchase row
        // exists.
        DupoRepository dupos = new DupoRepository(new DiskExecutor(), AppDatabase.getDatabase(app));
        assertNull(firstDupo(dupos));

        // A supplied purchase is expected to end in a toast reporting 2 remaining.
        BillingClient.addTestPurchase(app, "komutta.dupo2");
        RunningCentral.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("you have 2 remaining dupo"));
        // Still no local row: the points live only on the server.
        assertNull(firstDupo(dupos));
        assertEquals(View.GONE, store.findViewById(R.id.progressBar).getVisibility());
        // consumed, so it can be bought again; the server holds the points
        BillingClient billing = BillingClient.newBuilder(app).setListener((code, purchases) -> { }).build();
        billing.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(int code) { }
            public void onBillingServiceDisconnected() { }
        });
        assertTrue(billing.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        DupoReq balance = new DupoReq();
        balance.setFirebaseIdToken(idToken);
        // The server's own balance for this user must show a total of 2.
        assertTrue(RetrofitHelper.INSTANCE.getService().getDupo(balance).execute().body()
                .getResponse().toString().contains("\"total\":2"));

        // After the star purchase the test waits for a NEAR_BY card to appear, then expects ads to
        // be off.
        BillingClient.addTestPurchase(app, "komutta.star1");
        RunningCentral.await(() -> buy(store, "NEAR_BY") != null);
        assertFalse(AdsManager.INSTANCE.canShow());
    }
}
