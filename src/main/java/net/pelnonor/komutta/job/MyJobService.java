package net.pelnonor.komutta.job;

import android.util.Log;

import com.firebase.jobdispatcher.p;
import com.firebase.jobdispatcher.q;

/**
 * Both overrides only write a debug log line and return false.
 */
public class MyJobService extends q {

    @Override
    public boolean a(p job) {
        Log.d("MyJobService", "onStartJob: ");
        return false;
    }

    @Override
    public boolean b(p job) {
        Log.d("MyJobService", "onStopJob: ");
        return false;
    }
}
