// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location).
// The fused provider hands on to Android's LocationManager (GPS and network providers; Robolectric's
// ShadowLocationManager sets the positions). GeofencingApi keeps what was added and removed; the two
// methods at the end are test hooks.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    /** Each caller's listener or callback, with the LocationManager listener made for it. */
    private static final Map<Object, android.location.LocationListener> UPDATES = new IdentityHashMap<>();
    /** Registered geofences by request id, with the PendingIntent each reports to. */
    private static final Map<String, Object[]> GEOFENCES = new LinkedHashMap<>();

    /**
     * These calls use only the client's context and never check that it is connected; the
     * library's calls throw IllegalStateException for a client not yet connected.
     */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation(client.getContext());
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            // A thread with no Looper falls back to the main looper here, whereas the library
            // requires this call to be made on a Looper thread.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            requestUpdates(client.getContext(), listener, listener, looper);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            removeUpdates(client.getContext(), listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                  PendingIntent pendingIntent) {
            // A request id already stored is replaced, as in the library; the stub does not check
            // the location permission or the library's limit of 100 geofences per app.
            synchronized (GEOFENCES) {
                for (Geofence geofence : request.getGeofences()) {
                    GEOFENCES.put(geofence.getRequestId(), new Object[]{geofence, pendingIntent});
                }
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            synchronized (GEOFENCES) {
                GEOFENCES.values().removeIf(entry -> entry[1].equals(pendingIntent));
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
            synchronized (GEOFENCES) {
                GEOFENCES.keySet().removeAll(geofenceRequestIds);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** The newest last-known location of any provider, or null. */
    static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Every GPS or network fix goes to the sink on the given looper, however often it comes (a
     *  LocationRequest's intervals are not applied); a new request for the same key replaces the old
     *  one, as in the library. */
    static void requestUpdates(Context context, Object key, final LocationListener sink, Looper looper) {
        removeUpdates(context, key);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sink.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> providers = manager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
            }
        }
        synchronized (UPDATES) {
            UPDATES.put(key, listener);
        }
    }

    static void removeUpdates(Context context, Object key) {
        android.location.LocationListener listener;
        synchronized (UPDATES) {
            listener = UPDATES.remove(key);
        }
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }

    /** Test hook: the geofences registered now, in the order they were added. */
    public static List<Geofence> getRegisteredGeofences() {
        List<Geofence> result = new ArrayList<>();
        synchronized (GEOFENCES) {
            for (Object[] entry : GEOFENCES.values()) {
                result.add((Geofence) entry[0]);
            }
        }
        return result;
    }

    /** Test hook: reports a transition of a registered geofence through its PendingIntent, with the
     *  extras GeofencingEvent.fromIntent reads. */
    public static void triggerGeofence(Context context, String requestId, int transition)
            throws PendingIntent.CanceledException {
        Object[] entry;
        synchronized (GEOFENCES) {
            entry = GEOFENCES.get(requestId);
        }
        if (entry == null) {
            throw new IllegalArgumentException("no geofence registered with id " + requestId);
        }
        if ((((Geofence.Region) entry[0]).transitionTypes & transition) == 0) {
            throw new IllegalArgumentException("geofence " + requestId + " does not report transition " + transition);
        }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(List.of(requestId)));
        ((PendingIntent) entry[1]).send(context, 0, fillIn);
    }
}
