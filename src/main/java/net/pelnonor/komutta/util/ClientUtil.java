package net.pelnonor.komutta.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The check-in screens act for a signed-in user: the server knows users by their ID token.
 */
public class ClientUtil {

    /** True when a user is signed in and has a name or an email to show. */
    public static boolean hasUserName(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null
                && (!TextUtils.isEmpty(user.getDisplayName()) || !TextUtils.isEmpty(user.getEmail()));
    }
}
