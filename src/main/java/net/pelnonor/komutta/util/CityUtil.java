package net.pelnonor.komutta.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The cities the app serves and the prebaked database file of each. A city's file is the asset
 * db/&lt;file name&gt;, copied into the databases folder by MainMenu's DatabaseUpdateTask and opened
 * by both KomuDbHelper and AppDatabase.
 */
public class CityUtil {

    /**
     * Version of every prebaked city file: its PRAGMA user_version, which is also the Room schema
     * version of AppDatabase. DatabaseUpdateTask stores it under the city name once the file is
     * installed, and KomuDbHelper opens the file with that stored value.
     */
    private static final int CITY_DB_VERSION = 87;

    private static final String[] CITIES = {"Jakarta", "Bandung", "Palembang"};

    private static final String DEFAULT_CITY = "Jakarta";

    private static final String DB_SUFFIX = ".db";

    public static String[] getCityNames() {
        return CITIES.clone();
    }

    /**
     * The city saved under "current_city", or Jakarta when none is saved or the saved name is not
     * one of the listed cities.
     */
    public static String getCurrentCity(Context context) {
        String city = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("current_city", DEFAULT_CITY);
        String listed = findCity(city);
        return listed == null ? DEFAULT_CITY : listed;
    }

    /**
     * The data version of the city's prebaked file, 0 for a city that is not listed (so nothing is
     * installed for it).
     */
    public static int getCityId(String city) {
        return findCity(city) == null ? 0 : CITY_DB_VERSION;
    }

    /**
     * File name of the current city's database.
     */
    public static String getCityDbName(Context context) {
        return getDbFileName(getCurrentCity(context));
    }

    /**
     * File name of a listed city's database; a name that is not listed gets the default city's
     * file, so no empty database is ever opened for it.
     */
    public static String getDbFileName(String city) {
        String listed = findCity(city);
        return toDbFileName(listed == null ? DEFAULT_CITY : listed);
    }

    /**
     * The naming rule: "Jakarta" gives "jakarta.db".
     */
    public static String toDbFileName(String city) {
        return city.trim().toLowerCase(Locale.US) + DB_SUFFIX;
    }

    /**
     * The reverse of toDbFileName: the listed city whose file this is, or "" when there is none.
     */
    public static String extractCityName(String dbFileName) {
        if (dbFileName == null || !dbFileName.endsWith(DB_SUFFIX)) {
            return "";
        }
        String city = findCity(dbFileName.substring(0, dbFileName.length() - DB_SUFFIX.length()));
        return city == null ? "" : city;
    }

    private static String findCity(String name) {
        if (name == null) {
            return null;
        }
        for (String city : CITIES) {
            if (city.equalsIgnoreCase(name.trim())) {
                return city;
            }
        }
        return null;
    }
}
