// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services auth).
// The ID token is made from the account itself: an unsigned JWT ("alg":"none", empty signature part)
// whose payload holds sub (the id), email and name. The central server stand-in reads it.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        try {
            JSONObject payload = new JSONObject().put("iss", "accounts.google.com").put("sub", id)
                    .put("email", email).put("name", displayName);
            idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
