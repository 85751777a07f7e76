// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Play services maps): one element
// of a stroke pattern (1 dot, 2 gap: the library's own type codes).
package com.google.android.gms.maps.model;

public class PatternItem {
    private final int type;
    private final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
