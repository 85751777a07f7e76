package net.pelnonor.komutta.util;

import com.google.android.gms.ads.AdView;

/**
 * The banner set-up under the name some screens use; AdsManager decides whether ads show.
 */
public enum AdHelper {
    INSTANCE;

    public void initAds(AdView adView) {
        AdsManager.INSTANCE.initAds(adView);
    }
}
