/*
 * Each start reads the destination from default preferences and posts the arrival notification. It
 * then looks up the destination's ARRIVE row and plays the alarm ringtone only when that row's
 * extra is ALARM and no ringtone is already held. The service then releases the wake lock. The
 * ringtone keeps sounding after onStartCommand returns and stops only in onDestroy.
 */
package net.pelnonor.komutta.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.KGeofence;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.model.enums.GeoExtra;
import net.pelnonor.komutta.receiver.AlarmDismissedReceiver;

/**
 * Tells the user that the travel destination ("travel_dest") is near: a notification (id 3, the
 * one NotificationUtil cancels), and the alarm ringtone when the destination's ARRIVE row carries
 * the ALARM extra. Dismissing the notification reaches AlarmDismissedReceiver, which stops this
 * service and so the ringtone.
 */
public class ArrivalService extends Service {

    /**
     * On Android O and later the notification is posted to this channel.
     */
    private static final String CHANNEL_ID = "arrival";
    private static final int NOTIFICATION_ID = 3;

    /**
     * Kept so onDestroy can stop it; a non-null value also marks that the alarm is already
     * sounding.
     */
    private Ringtone ringtone;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String destination = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("travel_dest", "");
        showNotification(destination);
        KGeofence arrival = DatabaseManager.getInstance(this).getHistoryDao()
                .findByNameAndType(destination, CIType.ARRIVE);
        // The null check on ringtone means a second start while the alarm sounds neither plays a
        // second ringtone nor loses the first one that onDestroy must stop.
        if (arrival != null && GeoExtra.ALARM.name().equals(arrival.getExtra()) && ringtone == null) {
            ringtone = RingtoneManager.getRingtone(this,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // RingtoneManager can return null when no alarm sound is available, so playing is
            // skipped then.
            if (ringtone != null) {
                ringtone.play();
            }
        }
        // Releases the wake lock ArrivalStarterReceiver took.
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        // The system won't restart the service after killing it; only a new start intent runs it
        // again.
        return START_NOT_STICKY;
    }

    private void showNotification(String destination) {
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and creating an existing channel again
        // leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.arrival_title), NotificationManager.IMPORTANCE_HIGH));
        }
        // The same broadcast serves as both the tap and the swipe-away intent, so either action
        // reaches AlarmDismissedReceiver.
        PendingIntent dismiss = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmDismissedReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.node_station)
                .setContentTitle(getString(R.string.arrival_title))
                .setContentText(getString(R.string.arrival_text, destination))
                .setContentIntent(dismiss)
                .setDeleteIntent(dismiss)
                .setAutoCancel(true);
        // Posting under the fixed id replaces an arrival notification that is already shown
        // instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        // Silences the alarm when the service is stopped; without this the ringtone would keep
        // playing.
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
