package net.pelnonor.komutta.fcm.model;

/** The device's messaging token, sent with the signed-in user's Firebase ID token. */
public class TokenReq {
    private String token;
    private String firebaseIdToken;

    public void setToken(String token) {
        this.token = token;
    }

    public void setFirebaseIdToken(String firebaseIdToken) {
        this.firebaseIdToken = firebaseIdToken;
    }
}
