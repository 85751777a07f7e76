// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location): reads a
// transition from the Intent the geofencing stand-in sends (LocationServices.triggerGeofence).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_ids";
    /** GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE, for an Intent that carries no transition. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int transition, List<Geofence> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        List<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (final String id : ids) {
                geofences.add(() -> id);
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    /**
     * An Intent lacking the transition extra is an error here; the library takes the error from a
     * separate extra and reports none when that is absent.
     */
    public boolean hasError() {
        return transition == -1;
    }

    public int getErrorCode() {
        return hasError() ? GEOFENCE_NOT_AVAILABLE : -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
