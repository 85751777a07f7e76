/*
 * A single process-wide switch, showAds, gates loading of both banners and interstitials.
 * setShowAds flips it, and initAds and requestNewInterstitial read it at call time, so a change
 * only affects ads loaded afterwards.
 */
package net.pelnonor.komutta.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ads are on until a purchase that removes them calls setShowAds(false).
 */
public enum AdsManager {
    INSTANCE;

    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Not persisted here: it starts true in every new process.
     */
    private boolean showAds = true;

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public boolean canShow() {
        return showAds;
    }

    /** Loads a banner into adView, or hides the view when ads are off. */
    public void initAds(AdView adView) {
        if (adView == null) {
            return;
        }
        if (showAds) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public InterstitialAd initInterstitial(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_UNIT_ID);
        // When ads are off nothing is loaded, yet the object is still returned. Callers therefore
        // get a non-null ad that never becomes loaded.
        requestNewInterstitial(interstitialAd);
        return interstitialAd;
    }

    public void requestNewInterstitial(InterstitialAd interstitialAd) {
        if (showAds) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
