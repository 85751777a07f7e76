/*
 * Plain request body carrying two sign-in token strings; both start null and change only through
 * the setters, which store whatever they are given without checks.
 */
package net.pelnonor.komutta.auth.model;

public class SignInReq {
    private String firebaseIdToken;
    private String googleIdToken;

    public SignInReq() {}

    public String getFirebaseIdToken() {
        return firebaseIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public void setFirebaseIdToken(String firebaseIdToken) {
        this.firebaseIdToken = firebaseIdToken;
    }

    public void setGoogleIdToken(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }
}
