// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Play services auth), and the
// sign-in flow behind Auth.GoogleSignInApi. No Google account exists unless a test's own call puts one
// on the device (setTestAccount, the test hook). The sign-in Intent leads nowhere: a test answers it
// (e.g. Robolectric's receiveResult); any non-null result data picks the device account, null data
// is a cancel. signOut and revokeAccess end the cached sign-in; the account stays on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount deviceAccount;
    private static boolean signedIn;

    private GoogleSignIn() {
    }

    /** Test hook: puts a Google account on the device, signed in to this app (null removes it). */
    public static synchronized void setTestAccount(String id, String email, String displayName) {
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, email, displayName);
        signedIn = deviceAccount != null;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn ? deviceAccount : null;
    }

    private static synchronized GoogleSignInResult pick(boolean chosen) {
        if (chosen && deviceAccount != null) {
            signedIn = true;
            return new GoogleSignInResult(deviceAccount, Status.RESULT_SUCCESS);
        }
        return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
    }

    private static synchronized GoogleSignInResult silent() {
        return signedIn ? new GoogleSignInResult(deviceAccount, Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, new Status(ConnectionResult.SIGN_IN_REQUIRED));
    }

    private static synchronized PendingResult<Status> signOut() {
        signedIn = false;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** The flow behind Auth.GoogleSignInApi. */
    public static final GoogleSignInApi API = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return pick(data != null);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(silent());
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return GoogleSignIn.signOut();
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return GoogleSignIn.signOut();
        }
    };
}
