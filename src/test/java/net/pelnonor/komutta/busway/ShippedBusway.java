package net.pelnonor.komutta.busway;

import android.content.Context;
import android.preference.PreferenceManager;

import net.pelnonor.komutta.busway.route.BuswayDataManager;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.PreBakedDbInstaller;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta2.util.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Installs the shipped city files as MainMenu's first start does and opens the older layer on
 * the current city (Jakarta), with the app-wide singletons of earlier tests dropped.
 */
public final class ShippedBusway {

    private ShippedBusway() {
    }

    public static Context install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String city : CityUtil.getCityNames()) {
            PreferenceUtil.putIntPreference(PreferenceManager.getDefaultSharedPreferences(context),
                    city, CityUtil.getCityId(city));
            new PreBakedDbInstaller(context).install(CityUtil.getDbFileName(city));
        }
        clear(DatabaseManager.class, "instance");
        clear(BuswayDataManager.class, "instance");
        DatabaseManager.getInstance(context);
        return context;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
