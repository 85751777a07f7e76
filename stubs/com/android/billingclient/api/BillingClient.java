// Stand-in for com.android.billingclient.api.BillingClient (Play Billing 1.x). It answers unpaid: the
// connection succeeds, nothing is owned, and a purchase flow ends with USER_CANCELED and no purchase.
// Only a test's own call to addTestPurchase (the test hook) adds an owned purchase; clearTestPurchases
// (for a test's setup) empties them and forgets the clients connected so far. Listeners are called on
// the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Owned in-app purchases, shared by every client as the Play store account would be. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<BillingClient> CONNECTED = new ArrayList<>();
    private static int nextOrder = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the account now owns an in-app purchase of this SKU, as if a purchase flow had
     *  completed; connected clients hear of it through onPurchasesUpdated(OK). */
    public static Purchase addTestPurchase(Context context, String sku) {
        Purchase purchase;
        List<BillingClient> clients;
        synchronized (OWNED) {
            int n = nextOrder++;
            try {
                purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", n))
                        .put("packageName", context.getPackageName())
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", "test-purchase-token-" + n)
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            OWNED.add(purchase);
            clients = new ArrayList<>(CONNECTED);
        }
        final List<Purchase> update = new ArrayList<>();
        update.add(purchase);
        for (final BillingClient client : clients) {
            client.main.post(() -> client.listener.onPurchasesUpdated(BillingResponse.OK, update));
        }
        return purchase;
    }

    /** Test hook: the account owns nothing again, and clients connected so far hear of no more
     *  test purchases. */
    public static void clearTestPurchases() {
        synchronized (OWNED) {
            OWNED.clear();
            CONNECTED.clear();
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        synchronized (OWNED) {
            ready = true;
            if (!CONNECTED.contains(this)) {
                CONNECTED.add(this);
            }
        }
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        synchronized (OWNED) {
            return ready;
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (OWNED) {
            if (!ready) {
                return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
            }
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    SkuType.INAPP.equals(skuType) ? new ArrayList<>(OWNED) : new ArrayList<Purchase>());
        }
    }

    /** An owned SKU answers ITEM_ALREADY_OWNED; any other flow is cancelled with no purchase. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (OWNED) {
            if (!ready) {
                return BillingResponse.SERVICE_DISCONNECTED;
            }
            for (Purchase owned : OWNED) {
                if (owned.getSku().equals(params.getSku())) {
                    return BillingResponse.ITEM_ALREADY_OWNED;
                }
            }
        }
        main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        synchronized (OWNED) {
            if (!ready) {
                code = BillingResponse.SERVICE_DISCONNECTED;
            } else {
                for (Purchase owned : OWNED) {
                    if (owned.getPurchaseToken().equals(purchaseToken)) {
                        OWNED.remove(owned);
                        code = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        final int result = code;
        main.post(() -> consumeListener.onConsumeResponse(result, purchaseToken));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
