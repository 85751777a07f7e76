// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher): runs each
// scheduled JobService in process, on the main looper (Robolectric tests idle it), once its trigger
// window opens. A new schedule replaces a job of the same tag that has not started yet. A job that
// finishes asking for a reschedule runs again 30 s later.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class GooglePlayDriver implements Driver {
    /**
     * Every retry waits this same 30 s, whereas the library's default retry strategy starts at 30
     * s and backs off exponentially.
     */
    private static final long RETRY_DELAY_MS = 30000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Jobs waiting for their window by tag, and the services running with their jobs. */
    private static final Map<String, Runnable> PENDING = new HashMap<>();
    private static final Map<JobService, Job> RUNNING = new IdentityHashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobTrigger trigger = job.getTrigger();
        // Only the window start is used, so the job runs at that moment; the library may run it
        // anywhere up to the window end.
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
            // A same-tag job that is still waiting is always replaced here; the library keeps it
            // unless the new job sets replace-current.
            Runnable old = PENDING.put(job.getTag(), run);
            if (old != null) {
                MAIN.removeCallbacks(old);
            }
        }
        MAIN.postDelayed(run, delayMs);
    }

    private void start(Job job) {
        JobService service;
        try {
            service = job.getServiceClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + job.getService(), e);
        }
        service.attach(context, this);
        synchronized (PENDING) {
            RUNNING.put(service, job);
        }
        service.onCreate();
        if (!service.onStartJob(job)) {
            finished(service, false);
        }
    }

    private void stopRunning(String tag) {
        List<Map.Entry<JobService, Job>> stopped = new ArrayList<>();
        synchronized (PENDING) {
            for (Map.Entry<JobService, Job> entry : new ArrayList<>(RUNNING.entrySet())) {
                if (entry.getValue().getTag().equals(tag)) {
                    RUNNING.remove(entry.getKey());
                    stopped.add(entry);
                }
            }
        }
        for (Map.Entry<JobService, Job> entry : stopped) {
            entry.getKey().onStopJob(entry.getValue());
            entry.getKey().onDestroy();
        }
    }

    /** From JobService.jobFinished, on any thread. */
    void finished(final JobService service, final boolean needsReschedule) {
        MAIN.post(() -> {
            Job job;
            synchronized (PENDING) {
                job = RUNNING.remove(service);
            }
            if (job == null) {
                return;
            }
            service.onDestroy();
            if (needsReschedule) {
                post(job, RETRY_DELAY_MS);
            }
        });
    }

    @Override
    public int cancel(String tag) {
        Runnable pending;
        synchronized (PENDING) {
            pending = PENDING.remove(tag);
        }
        if (pending != null) {
            MAIN.removeCallbacks(pending);
        }
        stopRunning(tag);
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
