// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Play Billing 1.x).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
