// Stand-in for com.google.firebase.auth.AuthCredential (Firebase auth): a provider's sign-in token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
