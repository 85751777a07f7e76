// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase auth). Nobody is signed in until the
// app signs in with a Google credential; the user is read from the Google ID token (an unsigned JWT
// made by the GoogleSignInAccount stand-in, whose payload holds sub, email and name). Tasks complete
// on the main looper.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user;
        try {
            String[] parts = credential.idToken.split("\\.", -1);
            JSONObject payload = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8));
            user = new FirebaseUser(payload.getString("sub"), payload.optString("email", null),
                    payload.optString("name", null), credential.idToken);
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired.", e));
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult((AuthResult) () -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
