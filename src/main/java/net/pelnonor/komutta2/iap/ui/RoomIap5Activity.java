/*
 * Sells in-app items from a swipeable carousel and turns completed purchases into app state. Cards
 * are built in loadIapItems, and a tapped card's button tag picks a product code; for the DuPO
 * items a Firebase sign-in check runs before the billing flow is launched. Results come back
 * through onPurchasesUpdated, which keeps valid purchases and dispatches them by product code.
 * DuPO purchases are consumed, stored through the view model and followed by a background job
 * whose outcome arrives as a DupoEvent on the bus, while the ad-removal purchase sets isPremium
 * and rebuilds the cards. Once billing setup reports OK, owned purchases are queried to restore
 * premium state.
 */
package net.pelnonor.komutta2.iap.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.dupo.event.DupoEvent;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.dupo.job.RoomAddDupoWithDbJobService;
import net.pelnonor.komutta2.iap.adapter.IapItemAdapter;
import net.pelnonor.komutta2.iap.model.IapItem;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.iap.billing.BillingManager3;
import net.pelnonor.komutta2.iap.ui.viewmodel.RoomIap5ActivityViewModel;

/**
 * Implements both billing listener interfaces and the button click listener, and passes itself
 * three times to BillingManager3 in onCreate.
 */
public class RoomIap5Activity extends AppCompatActivity implements View.OnClickListener,
        PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "RoomIap5Activity";
    private FirebaseAnalytics analytics;
    private RoomIap5ActivityViewModel viewModel;
    private BillingManager3 billingManager;
    /**
     * Becomes true when an ad-removal purchase is seen, either freshly bought or found by
     * queryPurchases; loadIapItems reads it to pick the third card's button, and it starts false
     * on every new instance.
     */
    private boolean isPremium;
    private ProgressBar progressBar;
    /**
     * Created lazily on the first DuPO purchase and reused afterwards.
     */
    private FirebaseJobDispatcher jobDispatcher;

    /**
     * Single-DuPO path: logs a quantity of 1, consumes the token so the same product can be bought
     * again, shows the spinner that receiveDupoMessage later hides, then stores the purchase and
     * schedules the add job.
     */
    private void handleDupoPurchase(Purchase purchase) {
        Log.i(TAG, "handleDupoPurchase: Consuming purchased Dupo so user can purchase it again");
        FirebaseEventLogger.logPurchase("komutta.dupo1", 1, analytics);

        billingManager.consume(purchase.getPurchaseToken());
        progressBar.setVisibility(View.VISIBLE);
        scheduleDupoJob(purchase);
    }

    /**
     * Only the DuPO products are gated on a signed-in Firebase user; without one the user gets a
     * toast and no billing flow starts, while the ad-removal button calls launchBillingFlow
     * directly.
     */
    private void startDupoPurchase(String dupoSku) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            launchBillingFlow(dupoSku);
        } else {
            Log.e(TAG, "startDupoPurchase: Firebase User is null");
            Toast.makeText(this, "Unable to purchase: must sign in first!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets a new layout manager and adapter on the RecyclerView each time it is called, so every
     * loadIapItems call shows a fresh card list, with cards zoomed by the post-layout listener.
     */
    private void setupCarousel(ArrayList<IapItem> iapItems) {
        CarouselLayoutManager layoutManger = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        layoutManger.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setHasFixedSize(true);

        // The activity is passed as the adapter's click listener, which is how button taps reach
        // onClick.
        IapItemAdapter iapItemAdapter =
                new IapItemAdapter(getApplicationContext(), iapItems, this);
        recyclerView.setAdapter(iapItemAdapter);

        // enable center post scrolling
        recyclerView.addOnScrollListener(new CenterScrollListener());
    }

    /**
     * Dispatches each already-validated purchase by exact product code; codes other than the three
     * listed fall through and are skipped.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Log.d(TAG, "purchase flow: purchased " + purchase.getSku() + ", " + purchase);
            if ("komutta.dupo1".equals(purchase.getSku())) {
                handleDupoPurchase(purchase);
            } else if ("komutta.dupo2".equals(purchase.getSku())) {
                handleDupo2Purchase(purchase);
            } else if ("komutta.star1".equals(purchase.getSku())) {
                handleStarPurchase(purchase);
            }
        }
    }

    /**
     * Same steps as the single-DuPO path, but logs a quantity of 2 under the second product code.
     */
    private void handleDupo2Purchase(Purchase purchase) {
        Log.i(TAG, "handleDupoPurchase2: Consuming purchased Dupo so user can purchase it again");
        FirebaseEventLogger.logPurchase("komutta.dupo2", 2, analytics);

        billingManager.consume(purchase.getPurchaseToken());
        progressBar.setVisibility(View.VISIBLE);
        scheduleDupoJob(purchase);
    }

    /**
     * Starts an in-app product purchase for the given product code. A positive return value is
     * treated as an error and toasted: 7 gets a message asking the user to reopen the screen so
     * the earlier purchase is consumed, any other positive code is shown raw, and zero or negative
     * values show nothing.
     */
    private void launchBillingFlow(String skuType) {
        int response = billingManager.launchPurchaseFlow(this, skuType,
                null, BillingClient.SkuType.INAPP);

        if (response > 0) {
            if (response == 7) {
                showToast("Your purchase need to be consumed first. Go back and open the activity again");
            } else {
                showToast("Error " + response);

            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(RoomIap5Activity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does not consume the purchase, so it stays owned; rebuilding the cards with isPremium set
     * turns the third button from Remove Ads into Near By.
     */
    private void handleStarPurchase(Purchase purchase) {
        FirebaseEventLogger.logPurchase("komutta.star1", 1, analytics);

        isPremium = true;
        loadIapItems();
    }

    /**
     * executionWindow(0, 0) asks for the job to run as soon as possible, and the tag add-dupo
     * names it in the dispatcher; the job is built here but handed to the dispatcher only inside
     * the callback.
     */
    private void scheduleDupoJob(Purchase purchase) {
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        }

        // The view model passes the purchase to DupoRepository.scheduleAddDupo; the background
        // job is scheduled once the dupo row is stored, so it finds the row.
        final Job job = jobDispatcher.newJobBuilder()
                .setService(RoomAddDupoWithDbJobService.class)
                .setTag("add-dupo")
                .setTrigger(Trigger.executionWindow(0, 0))
                .build();
        // The view model posts the callback through the main looper, so schedule runs on the main
        // thread after its single-thread executor has reached this task.
        viewModel.purchase(purchase, new Runnable() {
            @Override
            public void run() {
                jobDispatcher.schedule(job);
            }
        });
    }

    /**
     * Builds three cards in a fixed order: two DuPO, one DuPO, then the ads card. Each tag is the
     * string onClick switches on, so a tag changed here must change there too. With isPremium
     * false the third card carries NO_ADS and launches the ad-removal product; with true it
     * carries NEAR_BY, which onClick ignores.
     */
    private void loadIapItems() {
        ArrayList<IapItem> iapItems = new ArrayList<>();
        String iapInfo = getString(R.string.iap_info);
        String iapItemsStr = getString(R.string.iap_items);

        IapItem item;
        item = new IapItem();
        item.setImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_iap3));
        item.setTitle(getString(R.string.my_location));
        item.setDescription(getString(R.string.my_location_info));
        item.setButtonText("Buy 2 DuPO");
        item.setTag("DUPO_2");
        iapItems.add(item);

        item = new IapItem();
        item.setImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_iap2));
        item.setTitle(getString(R.string.dupo));
        item.setDescription(getString(R.string.dupo_info));
        item.setButtonText("Buy DuPO");
        item.setTag("DUPO");

        iapItems.add(item);

        item = new IapItem();
        item.setImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_iap));
        // The ads card's description joins two string resources with a newline.
        item.setDescription(iapInfo + '\n' + iapItemsStr);
        item.setTitle(getString(R.string.remove_ads));
        if (isPremium) {
            item.setButtonText("Near By");
            item.setTag("NEAR_BY");
        } else {
            item.setButtonText("Remove Ads");
            item.setTag("NO_ADS");
        }
        iapItems.add(item);

        setupCarousel(iapItems);
    }

    /**
     * Restores state from purchases the user already owns; the LiveData is observed with this
     * activity as lifecycle owner, so updates stop once the activity is destroyed.
     */
    private void queryPurchases() {

        LiveData<Resource<List<Purchase>>> resourceLiveData =
                BillingManager.getPurchases(getApplicationContext());


        resourceLiveData.observe(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Purchase>> listResource) {
                // Leftover single-DuPO purchases are consumed so they can be bought again, and an
                // ad-removal purchase turns ads off through AdsManager and rebuilds the cards;
                // other codes are only logged.
                if (listResource.data != null) {
                    for (Purchase purchase : listResource.data) {
                        Log.d(TAG, "purchase: " + purchase.getSku());
                        if (purchase.getSku().equals("komutta.dupo1")) {
                            Log.d(TAG, "Consuming : " + purchase.getSku());
                            billingManager.consume(purchase.getPurchaseToken());
                        } else if (purchase.getSku().equals("komutta.star1")) {
                            isPremium = true;
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.d(TAG, "User is PREMIUM");
                            loadIapItems();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only OK responses reach handlePurchases, and only with the purchases that addPurchaseIfValid
     * puts into updatedPurchases. Cancellation is logged, and any other code is logged and shown
     * to the user as a toast.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        ArrayList<Purchase> updatedPurchases = new ArrayList<>();
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                for (Purchase purchase : purchases) {
                    billingManager.addPurchaseIfValid(purchase, updatedPurchases);
                }

                handlePurchases(updatedPurchases);
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            default:
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
                showToast("Error code: " + responseCode);
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(TAG, "Setup finished. Response code: " + responseCode);

        if (responseCode == BillingClient.BillingResponse.OK) {
            queryPurchases();
        }
    }

    /**
     * Only the buy button is handled; its String tag selects the product, matching the tags set in
     * loadIapItems, and a null tag does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:
                Object objectTag = v.getTag();
                if (objectTag != null) {
                    String tag = (String) objectTag;
                    if ("DUPO".equals(tag)) {
                        FirebaseEventLogger
                                .logButtonUse("purchase_dupo1", FirebaseEventLogger.EventCategory.IAP, analytics);
                        startDupoPurchase("komutta.dupo1");
                    } else if ("DUPO_2".equals(tag)) {
                        FirebaseEventLogger
                                .logButtonUse("purchase_dupo2", FirebaseEventLogger.EventCategory.IAP, analytics);
                        startDupoPurchase("komutta.dupo2");
                    } else if ("NO_ADS".equals(tag)) {
                        FirebaseEventLogger
                                .logButtonUse("purchase_no_ads", FirebaseEventLogger.EventCategory.IAP, analytics);
                        launchBillingFlow("komutta.star1");
                    } else if ("NEAR_BY".equals(tag)) {
                        // nothing happens for the near-by item
                    }
                }
        }
    }

    /**
     * Sets up analytics, the view model and billing before loadIapItems, so the cards appear at
     * once; with isPremium still false they first show Remove Ads until a purchase query says
     * otherwise.
     */
    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap5);
        progressBar = findViewById(R.id.progressBar);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        viewModel = ViewModelProviders.of(this).get(RoomIap5ActivityViewModel.class);
        billingManager = new BillingManager3(
                getApplicationContext(), this, this, this
        );

        loadIapItems();
    }

    @Override
    protected void onPause() {
        // The bus subscription lasts only from onResume to onPause, so a DupoEvent posted while
        // the activity is paused never reaches receiveDupoMessage.
        BusProvider.BUS.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    /**
     * Only logs; no reconnection is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected: ");
    }

    /**
     * Receives DupoEvent posts from the bus and hides the spinner shown by the purchase handlers.
     * On SUCCESS the toast shows the remaining count from the event's response; otherwise it shows
     * the event's message.
     */
    @Subscribe
    public void receiveDupoMessage(DupoEvent event) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,
                DupoEvent.DupoStatus.SUCCESS == event.getStatus() ?
                        "Thank your for purchasing a dupo, you have " +
                                event.getResponse().getRemains() + " remaining dupo"
                        : "Error: " + event.getMessage() + ". Retrying in background.",
                Toast.LENGTH_LONG).show();
    }
}
