// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase auth).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /**
     * Ignores accessToken and keeps only idToken, unlike Firebase, whose credential carries both
     * tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
