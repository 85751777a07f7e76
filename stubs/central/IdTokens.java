// Part of the replacement central server (see CentralServer): reads the user out of an ID token made by
// the sign-in stand-in, an unsigned JWT ("header.payload.") whose payload holds sub, email and name. The
// FirebaseAuth stand-in reads its user with it too.
package central;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class IdTokens {
    private IdTokens() {
    }

    /** The token's payload, or null for a missing or malformed token or one that names no user (sub). */
    public static JsonObject payload(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject json = new JsonParser().parse(payload).getAsJsonObject();
            JsonElement sub = json.get("sub");
            return sub == null || sub.isJsonNull() || sub.getAsString().isEmpty() ? null : json;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user id (sub) the token names, or null for a missing or malformed token. */
    static String userId(String idToken) {
        JsonObject payload = payload(idToken);
        return payload == null ? null : payload.get("sub").getAsString();
    }
}
