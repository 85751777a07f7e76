// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase auth). Nobody is signed in until the
// app signs in with a Google credential; the user is read from the Google ID token (an unsigned JWT
// made by the GoogleSignInAccount stand-in, whose payload holds sub, email and name) by the central
// server stand-in's IdTokens. Tasks complete on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import central.IdTokens;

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
        JsonObject payload = IdTokens.payload(credential.idToken);
        if (payload == null) {
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = new FirebaseUser(payload.get("sub").getAsString(),
                payload.has("email") ? payload.get("email").getAsString() : null,
                payload.has("name") ? payload.get("name").getAsString() : null, credential.idToken);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult((AuthResult) () -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
