// Stand-in for com.google.android.gms.maps.model.Gap (Google Play services maps): a stroke pattern item.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(2, Math.max(length, 0f));
    }
}
