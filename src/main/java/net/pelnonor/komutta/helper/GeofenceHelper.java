/*
 * Registers a circular geofence around a route node with the Play services GeofencingApi.
 * registerGeofence first checks the node and the client connection. It then appends a Geofence
 * built from the node's name and position to the caller's list and submits the whole list in one
 * request, whose transitions go to LocationHelper's PendingIntent. The caller owns the list and it
 * grows with each call, so earlier geofences are submitted again.
 */
package net.pelnonor.komutta.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import net.pelnonor.komutta.model.GeofenceHolder;
import net.pelnonor.komutta.model.RouteNode;

public class GeofenceHelper {

    /**
     * Builds and returns a GeofencingRequest. {@link com.google.android.gms.location.GeofencingRequest}
     */
    public static GeofencingRequest createGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // This initial trigger applies to every geofence in the request.
        builder.setInitialTrigger(1);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Registers geofences on our service. We'll be listening to them and do stuff accordingly.
     */
    public static void registerGeofence(Context ctx, GoogleApiClient googleApiClient, List<Geofence> geofenceList,
                                        RouteNode node, ResultCallback<Status> callback) {
        if (node == null) {
            Log.e("GeofenceHelper", "Node is null when registering geofence!");
            Toast.makeText(ctx, "Fail registering Geofence because Node is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        // node.getNode() is dereferenced here and below, so a non-null RouteNode must also carry a
        // Node.
        Log.i("GeofenceHelper", "== Registering geofence for Checkin on "
              + node.getNode().getName());
        // Both early exits return before the list is touched, so it stays unchanged on failure.
        if (!googleApiClient.isConnected()) {
            Log.e("GeofenceHelper", "Google API client isn't connected. Can't register geofence");
            Toast.makeText(ctx, "Google API client isn't connected. Please try again",
                Toast.LENGTH_SHORT).show();
            return;
        }

        GeofenceHolder holder = new GeofenceHolder();
        // The node name becomes the request ID, so two nodes with the same name give two list
        // entries with the same ID.
        holder.setId(node.getNode().getName());
        holder.setLatLng(node.getNode().getLatLng());
        holder.setRadius(75);

        GeofenceHelper.addGeofence(holder, geofenceList);

        // The result arrives asynchronously through callback; this method does not wait for it.
        LocationServices.GeofencingApi.addGeofences(googleApiClient,
            GeofenceHelper.createGeofencingRequest(geofenceList),
            LocationHelper.getGeofencePendingIntent(ctx)
        ).setResultCallback(callback);
    }

    /**
     * Add Geofence to be registered to our service. Later will be registered as PendingIntent.
     */
    public static void addGeofence(GeofenceHolder data, List<Geofence> list) {
        // setCircularRegion takes its radius in metres, so the 75 set in registerGeofence becomes
        // a 75 m circle.
        list.add(new Geofence.Builder().setRequestId(data.getId()) // Geofence ID
            .setTransitionTypes(3) // Transition types
            // Set the circular region of this geofence.
            .setCircularRegion(data.getLatLng().latitude, data.getLatLng().longitude, data.getRadius())
            .setExpirationDuration(86400000L) // Expires after one day
            // Create the geofence.
            .build());
        for (Geofence geofence : list) {
            Log.d("GeofenceHelper", "Geofence added to list: " + geofence);
        }
    }
}
