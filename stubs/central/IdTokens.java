// Part of the replacement central server (see CentralServer): reads the user out of a Firebase ID token
// made by the sign-in stand-in.
package central;

final class IdTokens {

    /** The user id the token names, or null for a missing token. */
    static String userId(String idToken) {
        if (idToken == null || idToken.isEmpty()) {
            return null;
        }
        return idToken;
    }
}
