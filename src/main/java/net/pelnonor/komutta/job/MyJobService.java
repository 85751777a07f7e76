/*
 * A job service whose start and stop handlers only log a debug line. Returning false tells the
 * dispatcher that no work goes on and no retry is wanted.
 */
package net.pelnonor.komutta.job;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("MyJobService", "onStartJob: ");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d("MyJobService", "onStopJob: ");
        return false;
    }
}
