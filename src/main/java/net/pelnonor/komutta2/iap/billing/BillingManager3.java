package net.pelnonor.komutta2.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;

/**
 * The store screen's billing client: starts the connection (the state listener hears when it is
 * ready), launches purchase flows, consumes purchases and accepts only purchases whose signature
 * verifies with the app's billing public key (string billing_public_key, SHA1withRSA as Play signs
 * them).
 */
public class BillingManager3 {

    private static final String TAG = "BillingManager3";

    private final BillingClient billingClient;
    private final String base64PublicKey;

    public BillingManager3(Context context, Activity activity, PurchasesUpdatedListener updatedListener,
                           BillingClientStateListener stateListener) {
        base64PublicKey = context.getString(R.string.billing_public_key);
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
        if (verify(purchase.getOriginalJson(), purchase.getSignature())) {
            validPurchases.add(purchase);
        } else {
            Log.w(TAG, "addPurchaseIfValid: invalid signature, purchase skipped " + purchase.getSku());
        }
    }

    private boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify: " + e);
            return false;
        }
    }
}
