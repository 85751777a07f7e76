/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * sets up the ThreeTen date-time backport when the app starts.
 */
package net.pelnonor.komutta;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        com.jakewharton.threetenabp.AndroidThreeTen.init(this);
    }
}
