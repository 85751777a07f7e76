/*
 * Handles the alarm dismiss broadcast by cancelling the pending alarm aimed at
 * ArrivalStarterReceiver and then stopping ArrivalService. Both steps are public static helpers,
 * so other code can cancel the alarm or stop the service without sending the broadcast.
 */
package net.pelnonor.komutta.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.pelnonor.komutta.service.ArrivalService;

public class AlarmDismissedReceiver extends BroadcastReceiver {

    public static void cancelAlarm(Context context) {
        Log.d("AlarmDismissedReceiver", "Canceling the 2 seconds alarm!");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes alarms whose intent matches this one under
        // Intent.filterEquals, so the target component here must be the one the alarm was
        // scheduled with.
        Intent intent = new Intent(context.getApplicationContext(), ArrivalStarterReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public static void stopArrivalService(Context context) {
        Log.d("AlarmDismissedReceiver", "Sending ringtone stop!");
        Intent intent = new Intent(context.getApplicationContext(), ArrivalService.class);
        // stopService stops the service no matter how many times it was started.
        context.stopService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmDismissedReceiver", "Dismiss event received!");
        cancelAlarm(context);
        stopArrivalService(context);
    }
}
