package net.pelnonor.komutta2.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The store screen's billing client: starts the connection (the state listener hears when it is
 * ready), launches purchase flows, consumes purchases and accepts only purchases that name a
 * product and carry a purchase token.
 */
public class BillingManager3 {

    private static final String TAG = "BillingManager3";

    private final BillingClient billingClient;

    public BillingManager3(Context context, Activity activity, PurchasesUpdatedListener updatedListener,
                           BillingClientStateListener stateListener) {
        billingClient = BillingClient.newBuilder(context).setListener(updatedListener).build();
        billingClient.startConnection(stateListener);
    }

    /**
     * Returns the BillingResponse code of the flow start (OK is 0).
     */
    public int launchPurchaseFlow(Activity activity, String sku, ArrayList<String> oldSkus, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .setOldSkus(oldSkus)
                .build();
        return billingClient.launchBillingFlow(activity, params);
    }

    public void consume(String purchaseToken) {
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                Log.d(TAG, "onConsumeResponse: " + responseCode + " for " + token);
            }
        });
    }

    public void addPurchaseIfValid(Purchase purchase, List<Purchase> validPurchases) {
        if (!TextUtils.isEmpty(purchase.getSku()) && !TextUtils.isEmpty(purchase.getPurchaseToken())) {
            validPurchases.add(purchase);
        } else {
            Log.w(TAG, "addPurchaseIfValid: incomplete purchase skipped " + purchase.getSku());
        }
    }
}
