/*
 * Sets an ImageButton's enabled state and its icon together, greying the icon with a color filter
 * when the button is disabled.
 */
package net.pelnonor.komutta.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class ImageButtons {
    public static Drawable applyDisabledFilter(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the gray filter on this drawable instead of also tinting other drawables
        // that share its state; a null drawable returns null.
        Drawable new_icon = drawable.mutate();
        new_icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return new_icon;
    }

    public static void setEnabledButtonImage(Context context, boolean isEnabled, ImageButton imageButton, int resId) {
        imageButton.setEnabled(isEnabled);
        Drawable icon = context.getResources().getDrawable(resId);
        if (!isEnabled) {
            icon = applyDisabledFilter(icon);
        }
        imageButton.setImageDrawable(icon);
    }
}
