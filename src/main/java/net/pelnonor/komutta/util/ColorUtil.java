package net.pelnonor.komutta.util;

import android.graphics.Color;

public class ColorUtil {

    /** True when Color.parseColor accepts the text ("#RRGGBB", "#AARRGGBB" or a colour name). */
    public static boolean isValidValue(String color) {
        if (color == null) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Scales the red, green and blue parts down by factor (0..1); alpha stays. */
    public static int darken(int color, float factor) {
        float keep = 1f - factor;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep),
                Math.round(Color.blue(color) * keep));
    }
}
