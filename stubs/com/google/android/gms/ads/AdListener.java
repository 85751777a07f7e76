// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads). No ad ever loads, so the
// stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
