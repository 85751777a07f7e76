/*
 * Sends one idempotent key, taken from the job extras, to the server as a scheduled job.
 * onStartJob hands the key to AddDupoTask, which asks Firebase for a fresh ID token and then calls
 * DupoRepository with itself as the callback. Each outcome calls jobFinished and posts a DupoEvent
 * on the bus. Success and a missing user end the job without retry, while token and request
 * failures ask the dispatcher to reschedule.
 */
package net.pelnonor.komutta.dupo.job;

import android.os.AsyncTask;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.dupo.event.DupoEvent;
import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;

public class AddDupoJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("AddDupoJobService", "onStartJob: ");
        // If the job was scheduled without the "idempotent_key" extra, getString yields null, and
        // null is passed on as the key.
        String idempotentKey = jobParameters.getExtras().getString("idempotent_key");
        AddDupoTask asyncJobTask = new AddDupoTask(this, jobParameters);
        asyncJobTask.execute(idempotentKey);
        // Returning true tells the dispatcher that work is still running; the job stays open until
        // one of AddDupoTask's paths calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for the job to be rescheduled if the dispatcher stops it before
        // jobFinished is called.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stays registered for its whole lifetime and is unregistered in onDestroy;
        // the task posts its events through this same bus.
        BusProvider.BUS.register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.BUS.unregister(this);
        super.onDestroy();
    }

    /**
     * Static, so it holds no implicit reference to the service; the service and job parameters are
     * passed in and are used only to call jobFinished.
     */
    private static class AddDupoTask extends AsyncTask<String, Integer, Integer> implements DupoRepository.DupoCallback {

        private final JobService service;
        private final JobParameters job;

        private AddDupoTask(JobService service, JobParameters job) {
            this.service = service;
            this.job = job;
        }

        @Override
        protected Integer doInBackground(String... keys) {
            // Only the first key is used, and onStartJob always passes exactly one.
            final String idempotentKey = keys[0];
            // just in case the firebase user is not present
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user == null) {
                Log.e("AddDupoJobService", "doInBackground: " +
                        "Fail, Firebase user is null in add dupo job!");
                // Without a signed-in user no token can be fetched, so the job ends without a
                // reschedule and a FAIL event is posted.
                service.jobFinished(job, false);
                notifyFailure("Fail, Firebase user is null in add dupo job!");
                return 0;
            }
            // The key is sent with a fresh ID token; the callbacks below finish the job.
            final DupoRepository.DupoCallback callback = this;
            // The listener runs after doInBackground has already returned 0, so that return value
            // carries no result; the outcome arrives through the callbacks instead.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        DupoReq req = new DupoReq();
                        req.setFirebaseIdToken(task.getResult().getToken());
                        req.setIdempotentKey(idempotentKey);
                        DupoRepository.addDupoWithCallback(req, callback);
                    } else {
                        // A failed token request finishes the job with a reschedule requested, so
                        // the dispatcher runs the same key again later.
                        service.jobFinished(job, true);
                        notifyFailure("Fail getting id token " + task.getException());
                    }
                }
            });
            return 0;
        }

        // from callback
        @Override
        public void onSuccess(DupoResp resp) {
            Log.d("AddDupoJobService", "addDupoHandler: success");
            // The job ends with no retry, and then a SUCCESS event carrying the server response is
            // posted.
            service.jobFinished(job, false);
            // post dupo event
            DupoEvent event = new DupoEvent();
            event.setResponse(resp);
            event.setStatus(DupoEvent.DupoStatus.SUCCESS);
            BusProvider.BUS.post(event);
        }

        // from callback
        @Override
        public void onFailure2(String errorMessage) {
            Log.e("AddDupoJobService", "addDupoFailure: fail. " + errorMessage);
            // All four request failure callbacks behave the same way: they finish with a
            // reschedule requested and post a FAIL event carrying the given text.
            service.jobFinished(job, true);
            notifyFailure(errorMessage);
        }

        // from callback
        @Override
        public void onHttpError(String errorMessage) {
            Log.e("AddDupoJobService", "addDupoFailure: fail. " + errorMessage);
            service.jobFinished(job, true);
            notifyFailure(errorMessage);
        }

        // from callback
        @Override
        public void onServerError(String message) {
            Log.e("AddDupoJobService", "addDupoFailure: fail. " + message);
            service.jobFinished(job, true);
            notifyFailure(message);
        }

        // from callback
        @Override
        public void onEmptyBody(String message) {
            Log.e("AddDupoJobService", "addDupoFailure: fail. " + message);
            service.jobFinished(job, true);
            notifyFailure(message);
        }

        /**
         * Builds a FAIL event that holds only a message; its response field stays null.
         */
        private void notifyFailure(String message) {

            DupoEvent event = new DupoEvent();
            event.setStatus(DupoEvent.DupoStatus.FAIL);
            event.setMessage(message);
            BusProvider.BUS.post(event);
        }
    }
}
