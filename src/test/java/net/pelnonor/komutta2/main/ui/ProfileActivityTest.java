/*
 * Tests the profile screen opened with no extras by a signed-in user. One test signs in with 3
 * points and spends one directly on the server. It then expects the name, a picture and the
 * figures 3, 1 and 2. The other stops the server first and expects a snackbar. Both wait for the
 * progress bar to be hidden, which marks the end of loading.
 */
package net.pelnonor.komutta2.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.main.ui.AppNewsActivityTest;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta2.dupo.DupoCode;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** MainMenu's header picture starts the screen, signed in, with no extras (MainMenuTest). */
    @Test
    public void showsTheUserAndTheServersDupoFigures() throws Exception {
        // Signing in with 3 gives a total of 3; one direct consume then makes consumed 1 and
        // remains 2.
        String idToken = SettingsActivityTest.signIn("52", 3);
        DupoReq spend = new DupoReq();
        spend.setFirebaseIdToken(idToken);
        spend.setFeatureCode(new DupoCode().getCode());
        // The reply is not checked; the figures asserted below show whether the spend took effect.
        RetrofitHelper.INSTANCE.getService().consumeDupo(spend).execute();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        // The progress bar going GONE marks the end of loading on success and on failure alike.
        RunningCentral.await(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Rider 52", text(profile, R.id.txtName));
        assertNotNull(((ImageView) profile.findViewById(R.id.imgProfile)).getDrawable());
        assertEquals("3", text(profile, R.id.txtTotal));
        assertEquals("1", text(profile, R.id.txtConsumed));
        assertEquals("2", text(profile, R.id.txtRemains));
    }

    @Test
    public void aServerFailureShowsTheSnackbar() throws Exception {
        SettingsActivityTest.signIn("53", 0);
        // The server stops before the screen opens, so its request fails.
        central.server.stop();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        RunningCentral.await(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A snackbar must appear in the screen's coordinator layout.
        assertNotNull(AppNewsActivityTest.snackbar(profile.findViewById(R.id.cdtLayout)));
    }
}
