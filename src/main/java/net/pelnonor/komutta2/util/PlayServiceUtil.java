/*
 * Checks that Google Play services can be used and returns true only in that case. A problem the
 * user can fix brings up the library's error dialog over the activity. Any other problem finishes
 * the activity. Both failure cases return false, so callers should skip their Play services work.
 */
package net.pelnonor.komutta2.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServiceUtil {

    public static boolean checkPlayServices(Context context, Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode, 9900).show();
            } else {
                Log.i("PlayServiceUtil", "This device is not supported.");
                activity.finish();
            }

            return false;
        }
        return true;
    }

}
