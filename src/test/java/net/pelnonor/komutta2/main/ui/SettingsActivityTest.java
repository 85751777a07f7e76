/*
 * Signs a test user in and then checks the settings screen. The feedback item must open a send
 * chooser. The my-location checkbox may be switched on only while the signed-in account has a
 * point to spend, and the stored preference must follow the box each time. The helpers reach the
 * checkbox through the preference fragment in settings_content and read its saved value from the
 * default shared preferences. signIn is public and static so that other tests can use it.
 */
package net.pelnonor.komutta2.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.main.ui.AppNewsActivityTest;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /** Signs the account in as MainMenu's header does (Google, Firebase, server); returns its ID token. */
    public static String signIn(String id, int dupoPoints) throws Exception {
        GoogleSignIn.setTestAccount(id, id + "@example.com", "Rider " + id);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        shadowOf(Looper.getMainLooper()).idle();
        SignInReq req = new SignInReq();
        req.setFirebaseIdToken(account.getIdToken());
        req.setGoogleIdToken(account.getIdToken());
        RetrofitHelper.INSTANCE.getService().signIn(req).execute();
        if (dupoPoints > 0) {
            DupoReq purchase = new DupoReq();
            purchase.setFirebaseIdToken(account.getIdToken());
            // The key depends only on the id, so each user's purchase carries a fixed key.
            purchase.setIdempotentKey("key-" + id);
            // The SKU is built from the count; for example, one point gives "komutta.dupo1".
            purchase.setSkuId("komutta.dupo" + dupoPoints);
            RetrofitHelper.INSTANCE.getService().addDupo(purchase).execute();
        }
        return account.getIdToken();
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
    }

    private static CheckBoxPreference myLocation(SettingsActivity settings) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_content);
        // The checkbox is found by its preference key string, the same key stored() reads.
        return (CheckBoxPreference) fragment.findPreference(settings.getString(R.string.key_my_location));
    }

    private static boolean stored(SettingsActivity settings) {
        // Reads false when the key was never written, so an untouched preference counts as off.
        return PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.key_my_location), false);
    }

    /** The drawer's settings item starts the screen with no extras (MainMenuTest). */
    @Test
    public void feedbackOpensASendChooserAndMyLocationIsBoughtWithADupoPoint() throws Exception {
        // One point is enough for exactly one switch-on in the test below.
        signIn("41", 1);
        SettingsActivity settings = start();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_content);
        fragment.findPreference(settings.getString(R.string.key_feedback)).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the inner action is read from
        // there.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        CheckBoxPreference myLocation = myLocation(settings);
        myLocation.performClick();
        // Switching on is awaited because it waits on spending a point; switching off below is
        // checked at once.
        RunningCentral.await(() -> myLocation.isChecked());
        assertTrue(stored(settings));
        myLocation.performClick();
        assertFalse(myLocation.isChecked());
        assertFalse(stored(settings));
        // the one point is spent: switching on again is refused and says so
        myLocation.performClick();
        ViewGroup root = settings.findViewById(R.id.cdtLayout);
        // The refusal arrives asynchronously, so the test polls until the snackbar in cdtLayout
        // shows the no-point text.
        RunningCentral.await(() -> settings.getString(R.string.no_dupo_point).equals(AppNewsActivityTest.snackbar(root)));
        assertFalse(myLocation.isChecked());
    }

    @Test
    public void myLocationStaysOffWithoutASignedInUser() throws Exception {
        // No signIn call here, so no user is signed in.
        SettingsActivity settings = start();
        myLocation(settings).performClick();
        // The snackbar is read without waiting, so this refusal is shown within the click itself.
        String why = AppNewsActivityTest.snackbar(settings.findViewById(R.id.cdtLayout));
        assertTrue(why, why.contains("must login"));
        assertFalse(myLocation(settings).isChecked());
        assertFalse(stored(settings));
    }
}
