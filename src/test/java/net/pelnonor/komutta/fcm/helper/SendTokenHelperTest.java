/*
 * Checks SendTokenHelper.sendToken against the server that RunningCentral runs. With a user signed
 * in to both Firebase and the app server, sendToken returns true and the server's store records
 * the token under the account id given to setTestAccount. With no user signed in, it returns false
 * and nothing is stored. The @After method signs out of Firebase and clears the test Google
 * account, so a sign-in never carries over into the next test.
 */
package net.pelnonor.komutta.fcm.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import central.RunningCentral;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendTokenHelperTest {

    @Rule
    public RunningCentral central = new RunningCentral();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.setTestAccount(null, null, null);
    }

    @Test
    public void uploadsTheMessagingTokenForTheSignedInUser() throws Exception {
        GoogleSignIn.setTestAccount("208", "rider@example.com", "Rider");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        // signInWithCredential completes in the background, so the test polls until Firebase has a
        // current user before it goes on.
        RunningCentral.await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // the server knows users who have signed in
        SignInReq signIn = new SignInReq();
        signIn.setFirebaseIdToken(account.getIdToken());
        signIn.setGoogleIdToken(account.getIdToken());
        assertEquals(ServerResponse.Status.OK,
                RetrofitHelper.INSTANCE.getService().signIn(signIn).execute().body().getStatus());

        // After the true return the test polls the store instead of reading it once, which lets
        // the upload finish after sendToken has returned.
        assertTrue(SendTokenHelper.sendToken("device-token-1"));

        RunningCentral.await(() -> "device-token-1".equals(central.server.getStore().messagingToken("208")));
    }

    @Test
    public void sendsNothingWithoutASignedInUser() {
        assertFalse(SendTokenHelper.sendToken("device-token-2"));
        // messagingToken gives null for an account id that has no stored token, which shows that
        // nothing was uploaded.
        assertNull(central.server.getStore().messagingToken("208"));
    }
}
