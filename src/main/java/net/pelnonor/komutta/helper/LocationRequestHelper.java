/*
 * Builds a location request whose update rate follows the "geofence_refresh" preference. It falls
 * back to LocationHelper's request when the preference is empty or is 2. refreshType keeps the
 * last parsed preference value, so getRefreshType means something only after createLocationRequest
 * has read a non-empty preference.
 */
package net.pelnonor.komutta.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

public class LocationRequestHelper
{
	private static final String TAG = "LocationRequestHelper";
	/**
	 * Stays 0 until a non-empty preference is parsed; an empty preference leaves the previous
	 * value.
	 */
	private int refreshType;
	public int getRefreshType()
	{
		return refreshType;
	}
	public LocationRequest createLocationRequest(Context context)
	{

		Log.d(TAG, "Creating location request");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String geofencePref = prefs.getString("geofence_refresh", "");
		Log.d(TAG, "Geofence pref: " + geofencePref);
		if (geofencePref == null || "".equals(geofencePref))
		{
			return LocationHelper.createLocationRequest();
		}
		else
		{
			// parseInt throws NumberFormatException if the stored preference is not a number.
			refreshType = Integer.parseInt(geofencePref);
			LocationRequest result = new LocationRequest();
			long interval;
			long fastestInterval;
			switch (refreshType)
			{
				// Setting 0 asks for updates every 10 s and accepts them as often as every 5 s;
				// setting 1 uses 30 s and 20 s.
				case 0:
					interval = 10000;
					fastestInterval = 5000;
					result.setInterval(interval);
					result.setFastestInterval(fastestInterval);
					break;
				case 1:
					interval = 30000;
					fastestInterval = 20000;
					result.setInterval(interval);
					result.setFastestInterval(fastestInterval);
					break;
				case 2:
					return LocationHelper.createLocationRequest();
				default:
					// Unknown setting: plain request without intervals or priority
					return result;
			}
			// Reached only from cases 0 and 1, so only those get high-accuracy priority.
			result.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			return result;
		}
	}
}
