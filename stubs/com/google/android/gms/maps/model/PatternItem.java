// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Play services maps): one element
// of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    private final int type;
    private final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    /** Stand-in accessor: 0 dash, 1 dot, 2 gap (the library's own codes). */
    int getType() {
        return type;
    }

    /** Stand-in accessor: the length in pixels, or null for a dot. */
    public Float getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
