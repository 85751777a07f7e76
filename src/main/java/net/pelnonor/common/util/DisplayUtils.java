/*
 * Converts density-independent pixels to device pixels with the given display metrics, rounding to
 * the nearest whole pixel.
 */
package net.pelnonor.common.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
