package net.pelnonor.komutta.busway.color;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.widget.TextView;

import net.pelnonor.komutta.util.ColorUtil;

public class CorridorNameHelper {

    public static void applyCorridorName(String name, String colorHex, TextView destView) {
        // A two-word name shows only its second word; any other name shows as given, so a
        // recycled row never keeps the previous corridor's text.
        String parts[] = name.trim().split(" ");

        if (parts.length == 2) {
            String shortName = parts[1];
            destView.setText(shortName);
        } else {
            destView.setText(name);
        }

        // An invalid color only logs, so the background keeps its current tint.
        if (ColorUtil.isValidValue(colorHex)) {
            Drawable drawable = destView.getBackground().mutate();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.parseColor(colorHex));
            destView.setBackgroundDrawable(drawable);
        } else {
            Log.e("CorridorNameHelper", "parseAndSetName: Unable to parse corridor " + name + " color " + colorHex);
        }
    }
}
