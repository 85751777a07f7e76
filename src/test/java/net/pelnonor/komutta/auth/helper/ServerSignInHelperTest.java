/*
 * Sends a signed-in account's tokens through ServerSignInHelper to the replacement central server
 * and checks the result two ways: the server's store must record the user, and the listener must
 * report nothing, or the expected failure. Firebase sign-in completes asynchronously, so each test
 * waits with RunningCentral.await before reading the current user. The @After method signs out
 * both Firebase and the test account so no user carries into the next test.
 */
package net.pelnonor.komutta.auth.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import central.RunningCentral;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSignInHelperTest {

    @Rule
    public RunningCentral central = new RunningCentral();

    /**
     * Each listener callback appends its kind followed by the tag, in call order, so an empty list
     * means no callback fired.
     */
    private final List<String> errors = new ArrayList<>();

    private final ServerSignInHelper.ServerSignInListener listener = new ServerSignInHelper.ServerSignInListener() {
        public void onRequestFailed(String tag) { errors.add("request " + tag); }
        public void onStatusError(String tag) { errors.add("status " + tag); }
        public void onBodyError(String tag) { errors.add("body " + tag); }
        public void onErrorBody(String tag) { errors.add("error body " + tag); }
    };

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.setTestAccount(null, null, null);
    }

    @Test
    public void signsTheFirebaseUserInToTheCentralServer() throws Exception {
        GoogleSignIn.setTestAccount("108", "rider@example.com", "Rider");
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        RunningCentral.await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        // The store starts without user 108, so the later await shows the helper's request is what
        // signed it in.
        assertFalse(central.server.getStore().isSignedIn("108"));

        ServerSignInHelper.sendTokensToServer(account, user, listener);

        RunningCentral.await(() -> central.server.getStore().isSignedIn("108"));
        // Compared with an empty list rather than isEmpty, so a failure prints the reported
        // errors.
        assertEquals(new ArrayList<String>(), errors);
    }

    @Test
    public void reportsWhenTheServerCannotBeReached() throws Exception {
        GoogleSignIn.setTestAccount("109", "other@example.com", "Other");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        RunningCentral.await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // The server is stopped only after the Firebase sign-in, so only the helper's own request
        // can fail.
        central.server.stop();

        ServerSignInHelper.sendTokensToServer(account, FirebaseAuth.getInstance().getCurrentUser(), listener);

        RunningCentral.await(() -> !errors.isEmpty());
        // The error text is passed as the assertion message so an unexpected kind is shown on
        // failure.
        assertTrue(errors.get(0), errors.get(0).startsWith("request "));

        // a user whose token can't be had any more is reported as well
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The user object is kept, but Firebase is signed out, so its token can no longer be had;
        // the request failure is expected with exactly the tag "user is signed out".
        FirebaseAuth.getInstance().signOut();
        errors.clear();
        ServerSignInHelper.sendTokensToServer(account, user, listener);
        RunningCentral.await(() -> !errors.isEmpty());
        assertEquals("request user is signed out", errors.get(0));
    }
}
