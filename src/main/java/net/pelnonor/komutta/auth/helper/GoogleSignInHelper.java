package net.pelnonor.komutta.auth.helper;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.b.f;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.m;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.l;
import com.google.firebase.auth.q;

public class GoogleSignInHelper {

    public interface SignInListener {
        void showLoading();
        void hideLoading();
        void onSignInError(String tag);
        void onFirebaseSignedIn(l firebaseUser);
    }

    /**
     * The listener must also implement ServerSignInListener, because it is cast to that type on
     * success. Loading is shown here and hidden first on both branches of the callback.
     */
    private static void exchangeTokenWithFirebase(Activity activity, final GoogleSignInAccount account,
                                                  final SignInListener listener, final FirebaseAuth firebaseAuth, CoordinatorLayout coordinatorLayout, DrawerLayout drawer) {
        Log.d("GFSignInHelper", "exchangeGoogleSignInToFirebase: google id " + account.a());
        listener.showLoading();

        // account.b() is the same value later sent to the server as the Google id token.
        firebaseAuth.a(q.a(account.b(), null))
                .a(activity, new com.google.android.gms.b.b<Object>() {
                    @Override
                    public void a(f<Object> task) {
                        listener.hideLoading();
                        if (task.b()) {
                            // Sign in success, update UI with the signed-in user's information
                            l firebaseUser = firebaseAuth.a();
                            Log.d("GFSignInHelper", "Firebase signInWithCredential:success " + firebaseUser.a());

                            // Server sign-in runs on its own from here. onFirebaseSignedIn is
                            // called right after it starts, without waiting for it to finish.
                            ServerSignInHelper.sendTokensToServer(account, firebaseUser, (ServerSignInHelper.ServerSignInListener) listener);

                            listener.onFirebaseSignedIn(firebaseUser);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("GFSignInHelper", "signInWithCredential:failure", task.d());
                            // The listener gets the error first and then onFirebaseSignedIn(null).
                            listener.onSignInError("Authentication failed.");

                            listener.onFirebaseSignedIn(null);
                        }

                    }
                });
    }

    public static void handleSignInResult(final Activity activity, final com.google.android.gms.auth.api.signin.b result, final SignInListener listener, final FirebaseAuth firebaseAuth, CoordinatorLayout coordinatorLayout, DrawerLayout drawer) {
        Log.d("GFSignInHelper", "handleSignInResult: success " + result.c());
        if (result.c()) {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = result.a();
            Log.d("GFSignInHelper", "handleSignInResult: " + account.e());

            exchangeTokenWithFirebase(activity, account, listener, firebaseAuth, coordinatorLayout, drawer);
        } else {
            // No loading or error callback here. A failed result only reports a null user.
            listener.onFirebaseSignedIn(null);
        }
    }

    public static void signOut(final SignInListener listener, com.google.android.gms.common.api.f googleApiClient) {
        // Firebase sign-out always runs first. The listener is notified only when googleApiClient
        // is non-null and j() is true.
        FirebaseAuth.getInstance().c();

        if (googleApiClient != null && googleApiClient.j()) {
            com.google.android.gms.auth.api.a_2.h.c(googleApiClient).a(new m<Status>() {
                @Override
                public void a(Status status) {
                    listener.onFirebaseSignedIn(null);
                }
            });
        }
    }

}
