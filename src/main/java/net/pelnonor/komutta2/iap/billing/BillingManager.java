/*
 * Publishes the user's owned in-app purchases as Resource values from a single instance built on
 * the application context. onActive runs when the first observer becomes active and either queries
 * at once or starts a connection whose setup callback does the query. Each later purchase update
 * triggers a new full query. Every outcome goes out through postValue, either as success with a
 * list or as an error with null data.
 */
package net.pelnonor.komutta2.iap.billing;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta2.common.Resource;

/**
 * The app's owned in-app purchases as one LiveData, shared by every screen that checks for the
 * premium purchase. It connects a BillingClient when first observed and publishes the result of
 * queryPurchases(INAPP) after setup and after every purchase update.
 */
public class BillingManager extends LiveData<Resource<List<Purchase>>>
        implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingManager";
    /**
     * Created lazily under the class lock; the application context keeps the instance from holding
     * on to an Activity.
     */
    private static BillingManager instance;

    private final BillingClient billingClient;

    private BillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    public static LiveData<Resource<List<Purchase>>> getPurchases(Context context) {
        return getInstance(context);
    }

    public void observePurchases(LifecycleOwner owner, Observer<Resource<List<Purchase>>> observer) {
        observe(owner, observer);
    }

    @Override
    protected void onActive() {
        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            // The client is not ready yet, so the query follows from onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            // A null list becomes an empty one, so observers of a success never receive null data.
            postValue(Resource.success(purchases != null ? purchases : new ArrayList<Purchase>()));
        } else {
            Log.w(TAG, "queryPurchases: response " + result.getResponseCode());
            // Unlike setValue, postValue can be called from any thread and delivers the value on
            // the main thread.
            postValue(Resource.<List<Purchase>>error("Billing response " + result.getResponseCode(), null));
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(TAG, "onBillingSetupFinished: " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK) {
            queryPurchases();
        } else {
            postValue(Resource.<List<Purchase>>error("Billing setup failed: " + responseCode, null));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged; the next onActive finds the client not ready and starts a new connection.
        Log.d(TAG, "onBillingServiceDisconnected: ");
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The list passed in is ignored and a fresh query publishes the whole owned set; other
        // response codes publish nothing.
        if (responseCode == BillingClient.BillingResponse.OK && billingClient.isReady()) {
            queryPurchases();
        }
    }
}
