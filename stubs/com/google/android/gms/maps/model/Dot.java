// Stand-in for com.google.android.gms.maps.model.Dot (Google Play services maps): a stroke pattern item.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(1, null);
    }
}
