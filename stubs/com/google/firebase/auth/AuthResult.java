// Stand-in for com.google.firebase.auth.AuthResult (Firebase auth).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
