/*
 * Cancels the app notification with id 3 through the system NotificationManager; the id must match
 * the one used when posting it.
 */
package net.pelnonor.komutta.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Utility methods for notification.
 */
public class NotificationUtil {
    public static void cancelNotification(Context context) {
        NotificationManager notifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(3);
    }
}
