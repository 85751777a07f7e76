// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): an empty View, usable in layouts,
// that loads and shows nothing. The ads:adSize and ads:adUnitId layout attributes are not read.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Nothing is fetched: the request is only kept. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /** Stand-in accessor for tests: the request last given to loadAd, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
