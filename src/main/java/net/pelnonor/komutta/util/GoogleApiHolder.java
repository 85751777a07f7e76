/*
 * Keeps a GoogleApiClient reference, which clearClient drops by setting the field to null.
 */
package net.pelnonor.komutta.util;

public class GoogleApiHolder {

    private static final String TAG = "GoogleApiHolder";
    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    public void clearClient() {
        apiClient = null;
    }
}
