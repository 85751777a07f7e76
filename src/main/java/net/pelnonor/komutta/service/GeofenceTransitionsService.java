/*
 * Handles each geofencing intent on the IntentService worker thread. Events that are missing or
 * carry an error are logged and dropped, and transitions other than ENTER are ignored. The request
 * ids of the triggering geofences are checked in order against the ARRIVE rows of the history
 * table. The first match schedules the arrival alarm and ends the handling.
 */
package net.pelnonor.komutta.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.geofence.db.GeofenceDao;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.receiver.ArrivalStarterReceiver;

/**
 * Receives the geofence transitions of LocationHelper.getGeofencePendingIntent. Entering a
 * geofence that is stored as the ARRIVE destination sets the arrival alarm two seconds ahead; the
 * alarm's ArrivalStarterReceiver starts ArrivalService, and AlarmDismissedReceiver cancels it.
 */
public class GeofenceTransitionsService extends IntentService {

    private static final String TAG = "GeofenceTransitions";

    public GeofenceTransitionsService() {
        super("GeofenceTransitionsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // fromIntent yields null for an intent without geofencing data, so both cases are logged
        // and dropped.
        if (event == null || event.hasError()) {
            Log.e(TAG, "Geofence event error: " + (event == null ? "none" : event.getErrorCode()));
            return;
        }
        // Exit and dwell transitions never start the arrival alarm.
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        GeofenceDao geofenceDao = DatabaseManager.getInstance(this).getHistoryDao();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // A geofence counts as the destination when a stored ARRIVE row has its request id as
            // its name.
            boolean isDestination = geofenceDao.findByNameAndType(geofence.getRequestId(), CIType.ARRIVE) != null;
            if (isDestination) {
                Log.i(TAG, "Arriving at " + geofence.getRequestId());
                setArrivalAlarm(this);
                // Returning at the first match sets the alarm only once when several geofences are
                // entered together.
                return;
            }
        }
    }

    /** The same broadcast (target and request code 0) that AlarmDismissedReceiver.cancelAlarm cancels. */
    private static void setArrivalAlarm(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ArrivalStarterReceiver.class);
        // Using the same request code and target each time means a repeated entry reuses one
        // PendingIntent, and AlarmManager replaces the earlier alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wakes the device 2000 ms after now on the elapsed clock; for example, entry at 100000 ms
        // gives 102000 ms. Since API 19, set is inexact, so the alarm may fire later.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000,
                pendingIntent);
    }
}
