/*
 * Reads and writes int preferences under lower-cased keys, so "Theme" and "theme" share one entry.
 * A missing key reads as 1.
 */
package net.pelnonor.komutta2.util;

import android.content.SharedPreferences;

public class PreferenceUtil {

    public static int getIntPreference(SharedPreferences preferences, String key) {
        return preferences.getInt(key.toLowerCase(), 1);
    }

    public static void putIntPreference(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key.toLowerCase(), value).apply();
    }

}
