/*
 * Carries a Google sign-in result through Firebase and then to the app's server.
 * handleSignInResult takes the account from a successful result and gives its id token to
 * Firebase. If Firebase succeeds, the tokens go to ServerSignInHelper and the listener receives
 * the Firebase user; on any failure it receives null. signOut clears Firebase before Google, and
 * the listener passed in must also implement ServerSignInHelper.ServerSignInListener, because the
 * success path casts it.
 */
package net.pelnonor.komutta.auth.helper;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleSignInHelper {

    /**
     * The caller implements these callbacks, and onFirebaseSignedIn(null) signals either a failure
     * or a sign-out.
     */
    public interface SignInListener {
        void showLoading();
        void hideLoading();
        void onSignInError(String tag);
        void onFirebaseSignedIn(FirebaseUser firebaseUser);
    }

    private static void exchangeTokenWithFirebase(Activity activity, final GoogleSignInAccount account,
                                                  final SignInListener listener, final FirebaseAuth firebaseAuth, CoordinatorLayout coordinatorLayout, DrawerLayout drawer) {
        Log.d("GFSignInHelper", "exchangeGoogleSignInToFirebase: google id " + account.getId());
        // The loading shown here is hidden at the start of onComplete, on success and failure
        // alike.
        listener.showLoading();

        // account.getIdToken() is the same value later sent to the server as the Google id token.
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        listener.hideLoading();
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                            Log.d("GFSignInHelper", "Firebase signInWithCredential:success " + firebaseUser.getUid());

                            // The server request starts before the listener hears of the Firebase
                            // user, and its outcome arrives later through the ServerSignInListener
                            // methods. A listener that lacks that interface makes this cast throw
                            // ClassCastException.
                            ServerSignInHelper.sendTokensToServer(account, firebaseUser, (ServerSignInHelper.ServerSignInListener) listener);

                            listener.onFirebaseSignedIn(firebaseUser);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("GFSignInHelper", "signInWithCredential:failure", task.getException());
                            listener.onSignInError("Authentication failed.");

                            // Null after the error message tells the caller that no user is signed
                            // in.
                            listener.onFirebaseSignedIn(null);
                        }

                    }
                });
    }

    public static void handleSignInResult(final Activity activity, final GoogleSignInResult result, final SignInListener listener, final FirebaseAuth firebaseAuth, CoordinatorLayout coordinatorLayout, DrawerLayout drawer) {
        Log.d("GFSignInHelper", "handleSignInResult: success " + result.isSuccess());
        // A failed or cancelled Google result skips Firebase and reports null at once, without
        // showing loading.
        if (result.isSuccess()) {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = result.getSignInAccount();
            Log.d("GFSignInHelper", "handleSignInResult: " + account.getEmail());

            exchangeTokenWithFirebase(activity, account, listener, firebaseAuth, coordinatorLayout, drawer);
        } else {
            listener.onFirebaseSignedIn(null);
        }
    }

    public static void signOut(final SignInListener listener, GoogleApiClient googleApiClient) {
        // Firebase sign-out always runs first. The listener is notified only when googleApiClient
        // is non-null and connected.
        FirebaseAuth.getInstance().signOut();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    listener.onFirebaseSignedIn(null);
                }
            });
        }
    }

}
