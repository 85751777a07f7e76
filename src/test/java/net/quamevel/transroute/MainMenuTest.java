package net.quamevel.transroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import net.pelnonor.komutta.util.CityUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Starts the manifest's launcher activity as the launcher does and waits for the menu. */
    public static MainMenu launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainMenu.class.getName(), launcher.getComponent().getClassName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
        View progress = menu.findViewById(R.id.progressBar);
        RunningCentral.await(() -> progress.getVisibility() == View.GONE
                && menu.findViewById(R.id.btnMenuBusway).isEnabled());
        return menu;
    }

    @Test
    public void firstStartInstallsEveryCityAndEnablesTheMenuOfJakarta() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainMenu menu = launch();
        for (String city : CityUtil.getCityNames()) {
            assertTrue(city, app.getDatabasePath(CityUtil.getDbFileName(city)).length() > 0);
            assertEquals(CityUtil.getCityId(city),
                    PreferenceManager.getDefaultSharedPreferences(app).getInt(city.toLowerCase(), 0));
        }
        for (int id : new int[]{R.id.btnMenuBusway, R.id.btnMenuTrain, R.id.btnMenuTaxi, R.id.btnMenuAngkot}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aCityWithoutTrainsGreysTheTrainButton() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("current_city", "Bandung").commit();
        MainMenu menu = launch();
        RunningCentral.await(() -> !menu.findViewById(R.id.btnMenuTrain).isEnabled());
        assertTrue(menu.findViewById(R.id.btnMenuAngkot).isEnabled());
        assertFalse(menu.findViewById(R.id.btnMenuTrain).isEnabled());
    }
}
