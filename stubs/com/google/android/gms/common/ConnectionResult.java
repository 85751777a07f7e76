// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base): the outcome
// of a connection attempt; the stand-ins never fail, so only its codes are used.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
