// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// location): hands each call on to Android's LocationManager (LocationServices does the work).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a Task that is already complete, while the library's Task completes later, once Play
     * services answers.
     */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(LocationServices.lastLocation(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                            Looper looper) {
        LocationServices.requestUpdates(context, callback,
                location -> callback.onLocationResult(
                        LocationResult.create(Collections.singletonList(location))),
                looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationServices.removeUpdates(context, callback);
        return Tasks.forResult(null);
    }
}
