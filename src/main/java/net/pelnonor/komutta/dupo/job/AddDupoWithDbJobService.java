/*
 * Works through the pending rows of the dupo table one at a time, oldest first. onStartJob reads
 * the first row and starts SendDupoTask, which fetches a fresh Firebase ID token and sends the row
 * through DupoRepository with this service as the callback. On success the row matching the
 * returned key is deleted and the next row is sent. One job run therefore continues until the
 * table is empty, a send fails or a delete fails. onCreate must set dupoDao before onStartJob
 * reads it.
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
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.dupo.db.DupoDao;
import net.pelnonor.komutta.dupo.event.DupoEvent;
import net.pelnonor.komutta.dupo.model.Dupo;
import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;

public class AddDupoWithDbJobService extends JobService
        implements DupoRepository.DupoCallback {

    /**
     * Set in onCreate; both onStartJob and onSuccess read it.
     */
    private DupoDao dupoDao;
    private JobParameters job;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("AddDupoWithDbJobService", "onStartJob: ");
        this.job = jobParameters;
        Dupo dupo = dupoDao.getFirst();
        // With rows queued, for example keys A then B by _id, A is sent now and B is sent after
        // A's success removes A. With an empty queue the job ends at once without a reschedule and
        // posts no event.
        if(dupo != null) {
            new SendDupoTask().execute(this, jobParameters, dupo);
        }
        else {
            // log
            Log.i("AddDupoWithDbJobService", "onStartJob: dupo is null, no scheduled dupo job. Job Stopped!");
            // notify
            jobFinished(job, false);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for a reschedule if the dispatcher stops the job early; unsent rows
        // are still in the table for the next run.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.BUS.register(this);
        // Loaded here because onStartJob reads dupoDao as soon as it runs.
        dupoDao = DatabaseManager.getInstance(this).getDupoDao();
    }

    @Override
    public void onDestroy() {
        BusProvider.BUS.unregister(this);
        super.onDestroy();
    }

    // from callback
    @Override
    public void onSuccess(DupoResp resp) {
        // The row to delete is found by the key that the server returns in the response, not by
        // the row object that was sent.
        String idempotentKey = resp.getIdempotentKey();
        // A null or empty key leaves the row in the table, ends the job without a reschedule and
        // posts a FAIL event.
        if(idempotentKey == null || "".equals(idempotentKey)) {
            idempotentKey = "Idempotent Key not fround from Dupo Resp!";
            Log.e("AddDupoWithDbJobService", idempotentKey);
            jobFinished(job, false);
            postFailure(idempotentKey);
            return;
        }
        Log.d("AddDupoWithDbJobService", "addDupoHandler: success adding dupo for: " + idempotentKey);
        // remove the dupo from db
        if(dupoDao.deleteByKey(idempotentKey)) {
            // check if we have another request
            Dupo dupo = dupoDao.getFirst();
            // Each success starts the next send from inside this callback. A queue of three rows
            // therefore means three round trips within one job run and a single jobFinished at the
            // end.
            if(dupo != null) {
                // perform another request in background
                new SendDupoTask().execute(this, job, dupo);
            }
            else {
                // log
                Log.i("AddDupoWithDbJobService", "addDupoHandler: dupo is null, no more scheduled dupo job." +
                        " Stopping job!");
                // notify
                jobFinished(job, false);
                // post dupo event
                DupoEvent event = new DupoEvent();
                // Only the last response of the run is posted; earlier successes in the chain post
                // no event.
                event.setResponse(resp);
                event.setStatus(DupoEvent.DupoStatus.SUCCESS);
                BusProvider.BUS.post(event);
            }
        }
        else {
            // log and notify
            idempotentKey = "fail deleting idempotent key: " + idempotentKey;
            // When the delete removes nothing, the job ends without a reschedule and the row stays
            // in the table with its same key.
            Log.e("AddDupoWithDbJobService", idempotentKey);
            jobFinished(job, false);
            postFailure(idempotentKey);
        }
    }

    // from callback
    @Override
    public void onFailure2(String errorMessage) {
        Log.e("AddDupoWithDbJobService", "addDupoFailure: fail. " + errorMessage);
        // All four request failure callbacks act the same way: they request a reschedule and leave
        // the row in the table, so the retry starts again from this same oldest row.
        jobFinished(job, true);
        postFailure(errorMessage);
    }

    // from callback
    @Override
    public void onHttpError(String errorMessage) {
        Log.e("AddDupoWithDbJobService", "addDupoFailure: fail. " + errorMessage);
        jobFinished(job, true);
        postFailure(errorMessage);
    }

    // from callback
    @Override
    public void onServerError(String message) {
        Log.e("AddDupoWithDbJobService", "addDupoFailure: fail. " + message);
        jobFinished(job, true);
        postFailure(message);
    }

    // from callback
    @Override
    public void onEmptyBody(String message) {
        Log.e("AddDupoWithDbJobService", "addDupoFailure: fail. " + message);
        jobFinished(job, true);
        postFailure(message);
    }

    /**
     * Receives its inputs as an Object array in a fixed order (service, job parameters, row) and
     * casts each one. The service must also implement DupoCallback for the cast made when sending.
     */
    private static class SendDupoTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... objects) {

            final JobService service =  (JobService) objects[0];
            final JobParameters job = (JobParameters) objects[1];
            final Dupo dupo = (Dupo) objects[2];
            // get current user
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // just in case the firebase user is not present
            if(firebaseUser == null) {
                Log.e("AsyncJobTask", "doInBackground: " +
                        "Fail, Firebase user is null in add dupo job!");
                // With no signed-in user the job ends without a reschedule, and the row stays in
                // the table.
                service.jobFinished(job, false);
                postFailure("Fail, Firebase user is null in add dupo job!");
                return 0;
            }
            // get a fresh firebase id token, then send the dupo
            firebaseUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String firebaseIdToken = task.getResult().getToken();
                                Log.d("AsyncJobTask", "Creating req with " +
                                        "IdempotentKey " + dupo.getIdempotentKey());
                                DupoReq dupoReq = new DupoReq();
                                dupoReq.setFirebaseIdToken(firebaseIdToken);
                                dupoReq.setIdempotentKey(dupo.getIdempotentKey());
                                dupoReq.setSkuId(dupo.getSkuId());
                                dupoReq.setOrderId(dupo.getOrderId());
                                // The request carries every stored column of the row, together
                                // with the token and the key.
                                dupoReq.setPurchaseTime(dupo.getPurchaseTime());
                                // add dupo via repository
                                DupoRepository.addDupoWithCallback(dupoReq, (DupoRepository.DupoCallback) service);
                            } else {
                                // No token, no send: the job ends and asks to be run again.
                                task.getException().printStackTrace();
                                // A token failure requests a reschedule and leaves the row
                                // untouched in the table.
                                service.jobFinished(job, true);
                                postFailure("Fail getting id token " + task.getException());
                            }
                        }
                    });

            // This returns before the token listener runs, so onPostExecute marks only the end of
            // this method, not the end of the send.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d("AsyncJobTask", "onPostExecute: Finished Running task");
        }
    }

    /**
     * Static so that the static SendDupoTask can call it as well.
     */
    private static void postFailure(String message) {
        DupoEvent event = new DupoEvent();
        event.setStatus(DupoEvent.DupoStatus.FAIL);
        event.setMessage(message);
        BusProvider.BUS.post(event);
    }
}
