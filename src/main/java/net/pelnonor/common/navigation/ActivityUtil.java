package net.pelnonor.common.navigation;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    /**
     * Starts target (the home screen) as the only activity of a new task, so Back leaves the app
     * instead of returning to the screens opened before, and finishes the caller.
     */
    public static void startFreshActivity(Activity from, Class<?> target) {
        Intent intent = new Intent(from, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
        from.finish();
    }
}
