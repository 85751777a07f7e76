// Stand-in for com.google.android.gms.location.Geofence (Google Play services location): a circular
// region with the transitions to report.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius = Float.NaN;
        private long expirationDuration = Long.MIN_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (Float.isNaN(radius)) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (expirationDuration == Long.MIN_VALUE) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            // The region values are stored unchecked; the library's geofence rejects a latitude
            // outside -90 to 90, a longitude outside -180 to 180, or a radius that is not
            // positive.
            return new Region(requestId, transitionTypes, latitude, longitude, radius, expirationDuration);
        }
    }

    /** The built geofence (the library's own class is internal). */
    final class Region implements Geofence {
        public final String requestId;
        public final int transitionTypes;
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final long expirationDuration;

        Region(String requestId, int transitionTypes, double latitude, double longitude, float radius,
               long expirationDuration) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expirationDuration = expirationDuration;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[CIRCLE id:" + requestId + " transitions:" + transitionTypes + " "
                    + latitude + ", " + longitude + " " + radius + "m, @" + expirationDuration + "]";
        }
    }
}
