// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase auth): the user a Google ID token names.
// Its ID token is that Google ID token (see the GoogleSignInAccount stand-in), so the central server
// stand-in knows the user by it.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String idToken;

    FirebaseUser(String uid, String email, String displayName, String idToken) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** Fails once the user has signed out, as the library's does. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (FirebaseAuth.getInstance().getCurrentUser() != this) {
            return Tasks.forException(new IllegalStateException("user is signed out"));
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
