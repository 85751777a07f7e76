// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher): the GooglePlayDriver
// stand-in creates it in process, calls onCreate and onStartJob on the main looper, and destroys it
// once the job is done.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    private GooglePlayDriver driver;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** May be called from any thread. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (driver != null) {
            driver.finished(this, needsReschedule);
        }
    }

    void attach(Context context, GooglePlayDriver driver) {
        attachBaseContext(context);
        this.driver = driver;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
