// Stand-in for com.google.android.gms.location.GeofencingRequest (Google Play services location).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        /** Only registered geofences are triggered, by a test's call: no initial trigger is sent. */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        /**
         * Any Geofence, null included, is accepted; the library refuses null and geofences not
         * built by Geofence.Builder.
         */
        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            for (Geofence geofence : geofences) {
                addGeofence(geofence);
            }
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(geofences);
        }
    }
}
