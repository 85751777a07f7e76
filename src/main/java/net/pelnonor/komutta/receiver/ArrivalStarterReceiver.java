package net.pelnonor.komutta.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.pelnonor.komutta.service.ArrivalService;

/**
 * Starting the arrival service when alarm is triggered by a Alarm Manager
 */

public class ArrivalStarterReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ArrivalService.class);
        // Holds a wake lock until ArrivalService starts. The service must release it with
        // completeWakefulIntent.
        startWakefulService(context, serviceIntent);
    }
}
