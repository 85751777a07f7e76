/*
 * Publishes the device location as LiveData, keeping a Google Play services client connected to
 * the fused location provider only while observers are active. onActive starts the connection.
 * onConnected publishes the last known location, if there is one, and requests updates, which then
 * arrive through onLocationChanged. onInactive removes the update request and disconnects. One
 * shared instance is created by the first getInstance call.
 */
package net.pelnonor.komutta2.main.livedata;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.pelnonor.komutta.helper.LocationHelper;

public class LocationLiveData extends LiveData<Location> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {
	private final static String TAG = "CurrentLocationListener";
	/**
	 * Created lazily on the first call. After that, the context passed to getInstance is ignored.
	 */
	private static LocationLiveData INSTANCE;

	private GoogleApiClient googleApiClient;

	private LocationLiveData(Context context) {
		buildGoogleApiClient(context);
	}

	public static LocationLiveData getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LocationLiveData(context);
		}
		return INSTANCE;
	}

	private synchronized void buildGoogleApiClient(Context context) {
		Log.d(TAG, "Build google api client");
			googleApiClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();

	}

	@Override
	protected void onActive() {
		googleApiClient.connect();
	}

	// LocationListener callback
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "Location changed received: " + location);
		// setValue, unlike postValue, must run on the main thread, so this relies on the location
		// callback being delivered there.
		setValue(location);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "connected to google api client");
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if(location != null) {
			setValue(location);
		} else {
			Log.e(TAG, "onConnected: last location value is NULL");
		}
		// The connection finishes asynchronously, so observers may have gone away in the meantime.
		// Updates are requested only if someone is still observing and the client is still
		// connected.
		if (hasActiveObservers() && googleApiClient.isConnected()) {
			Log.d(TAG, "onConnected:Requesting location update ");

			LocationRequest locationRequest = LocationHelper
					.createLocationRequest();
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult bc) {
		Log.e(TAG, "GoogleApiClient connection has failed " + bc);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.w(TAG, "On Connection suspended "+i);
	}

	@Override
	protected void onInactive() {
		Log.d(TAG, "onInactive: Disconnecting google API Client");
		// Removing updates needs a connected client, so this is skipped if the connection never
		// succeeded or has dropped.
		if(googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
		googleApiClient.disconnect();
	}
}
