// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher): runs each
// scheduled JobService in process, on the main looper (Robolectric tests idle it), once its trigger
// window opens. A job that finishes asking for a reschedule runs again 30 s later; a recurring one
// again one window later. Constraints count as met.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GooglePlayDriver implements Driver {
    private static final String TAG = "FJD.GooglePlayDriver";
    private static final long RETRY_DELAY_MS = 30000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Jobs waiting for their window, and jobs running, by tag (one of each per tag). */
    private static final Map<String, Runnable> PENDING = new HashMap<>();
    private static final Map<String, JobService> RUNNING = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobTrigger trigger = job.getTrigger();
        long delay = trigger instanceof JobTrigger.ExecutionWindowTrigger
                ? ((JobTrigger.ExecutionWindowTrigger) trigger).getWindowStart() * 1000L : 0L;
        post(job, delay);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    private void post(final Job job, long delayMs) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    if (PENDING.get(job.getTag()) != this) {
                        return;
                    }
                    PENDING.remove(job.getTag());
                }
                start(job);
            }
        };
        synchronized (PENDING) {
            Runnable old = PENDING.put(job.getTag(), run);
            if (old != null) {
                MAIN.removeCallbacks(old);
            }
        }
        MAIN.postDelayed(run, delayMs);
    }

    private void start(Job job) {
        JobService old;
        synchronized (PENDING) {
            old = RUNNING.get(job.getTag());
        }
        if (old != null) {
            if (!job.shouldReplaceCurrent()) {
                Log.i(TAG, "Job " + job.getTag() + " is already running");
                return;
            }
            stop(old, job.getTag());
        }
        JobService service;
        try {
            service = job.getServiceClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + job.getService(), e);
        }
        service.attach(context, this, job);
        synchronized (PENDING) {
            RUNNING.put(job.getTag(), service);
        }
        service.onCreate();
        if (!service.onStartJob(job)) {
            finished(service, job, false);
        }
    }

    private void stop(JobService service, String tag) {
        synchronized (PENDING) {
            RUNNING.remove(tag);
        }
        service.onStopJob(service.startedWith);
        service.onDestroy();
    }

    void finished(final JobService service, final JobParameters params, final boolean needsReschedule) {
        MAIN.post(() -> {
            synchronized (PENDING) {
                if (RUNNING.get(params.getTag()) != service) {
                    return;
                }
                RUNNING.remove(params.getTag());
            }
            service.onDestroy();
            Job job = (Job) params;
            if (needsReschedule) {
                post(job, RETRY_DELAY_MS);
            } else if (job.isRecurring()) {
                // The next run comes one window later (at least a second, so an idle looper ends).
                post(job, Math.max(((JobTrigger.ExecutionWindowTrigger) job.getTrigger()).getWindowEnd(), 1) * 1000L);
            }
        });
    }

    @Override
    public int cancel(String tag) {
        Runnable pending;
        JobService running;
        synchronized (PENDING) {
            pending = PENDING.remove(tag);
            running = RUNNING.get(tag);
        }
        if (pending != null) {
            MAIN.removeCallbacks(pending);
        }
        if (running != null) {
            stop(running, tag);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        Set<String> tags = new HashSet<>();
        synchronized (PENDING) {
            tags.addAll(PENDING.keySet());
            tags.addAll(RUNNING.keySet());
        }
        for (String tag : tags) {
            cancel(tag);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
