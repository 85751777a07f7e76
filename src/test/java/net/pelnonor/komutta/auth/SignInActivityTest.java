/*
 * Drives SignInActivity through a cancelled sign-in, sign-in, sign-out, a silent sign-in on
 * restart and a revoke, reading the status text and button visibility after each step. The helpers
 * all work on the activity field, so start() must be assigned to it before status() or signIn() is
 * called. Each new start() replaces the activity, and the last account state decides what it
 * shows.
 */
package net.pelnonor.komutta.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    private SignInActivity activity;

    /**
     * Idles the main looper first, so any result posted back to it reaches the text view before it
     * is read.
     */
    private String status() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Clicks sign-in, checks that the started intent is the sign-in request, then answers it. A
     * null answer is returned as RESULT_CANCELED, and any intent as RESULT_OK.
     */
    private void signIn(Intent answer) {
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        shadowOf(activity).receiveResult(request, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    private SignInActivity start() {
        return Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup().get();
    }

    @Test
    public void signInSignOutAndRevokeMoveTheStatusText() {
        // an account on the device, not yet signed in to the app
        GoogleSignIn.setTestAccount("512", "rider@example.com", "Rider");
        // Clears any session left by the test account so the first start shows signed out.
        Auth.GoogleSignInApi.signOut(null);
        activity = start();
        assertEquals("signed out", status());

        // A cancelled result leaves the status unchanged.
        signIn(null);
        assertEquals("signed out", status());
        signIn(new Intent());
        assertEquals("signed in: rider@example.com", status());
        // Once signed in, the sign-in button is hidden and the group holding sign-out and
        // disconnect is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_out_and_disconnect).getVisibility());

        activity.findViewById(R.id.sign_out_button).performClick();
        assertEquals("signed out", status());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());

        signIn(new Intent());
        assertEquals("signed in: rider@example.com", status());
        // a new start signs in silently
        activity = start();
        assertEquals("signed in: rider@example.com", status());
        // Disconnect, unlike sign-out, also hides the sign-out group, and the start after it stays
        // signed out instead of signing in silently.
        activity.findViewById(R.id.disconnect_button).performClick();
        assertEquals("signed out", status());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_out_and_disconnect).getVisibility());
        activity = start();
        assertEquals("signed out", status());
    }
}
