/*
 * Uploads the queued dupo rows through a loop of sendNext, send and onSuccess, moving between a
 * DiskExecutor for reads and deletes and a main-looper Handler for the next step. A row is removed
 * only when the server reply names its idempotent key, so a failed send leaves it queued. Token,
 * transport and server errors end the job with a reschedule. A missing user, a reply without a key
 * or a failed delete end it without one. Each outcome is also announced as a DupoEvent on
 * BusProvider.BUS.
 */
package net.pelnonor.komutta2.dupo.job;

import android.os.Handler;
import android.os.Looper;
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
import net.pelnonor.komutta2.dupo.entity.DupoEntity;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

/**
 * Drains the AppDatabase dupo table one row at a time, oldest first: the row is sent to the server
 * with the signed-in user's ID token, deleted once the server accepts it, and the next row is sent.
 * The job finishes when the table is empty and then posts a SUCCESS DupoEvent; a failure posts FAIL
 * and asks for a reschedule. Database work runs on a DiskExecutor, never on the main thread.
 */
public class RoomAddDupoWithDbJobService extends JobService implements DupoRepository.DupoCallback {

    private static final String TAG = "RoomAddDupoJobService";

    /**
     * Database work runs here, and results come back through mainHandler, so send and the
     * finishing steps after a read or a delete run on the main looper.
     */
    private final DiskExecutor executor = new DiskExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DupoRepository repository;
    /**
     * Kept from onStartJob so the asynchronous callbacks can hand it to jobFinished.
     */
    private JobParameters job;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, before any onStartJob, because it needs the application context for
        // the database.
        repository = new DupoRepository(executor, AppDatabase.getDatabase(getApplicationContext()));
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob: ");
        this.job = jobParameters;
        sendNext(null);
        // Returning true tells the dispatcher that work goes on after this call; the job ends only
        // when a later step calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    /**
     * Reads the oldest row on the executor. With no row left the job ends; lastResp, the answer to
     * the previous send, goes out in the SUCCESS event when there is one.
     */
    private void sendNext(final DupoResp lastResp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final DupoEntity dupo = repository.getFirstDupo();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dupo == null) {
                            Log.i(TAG, "sendNext: no dupo left, job finished");
                            jobFinished(job, false);
                            // lastResp is null when the table was already empty at the start, so
                            // an empty run ends without any event.
                            if (lastResp != null) {
                                DupoEvent event = new DupoEvent();
                                event.setResponse(lastResp);
                                event.setStatus(DupoEvent.DupoStatus.SUCCESS);
                                BusProvider.BUS.post(event);
                            }
                        } else {
                            send(dupo);
                        }
                    }
                });
            }
        });
    }

    private void send(final DupoEntity dupo) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Log.e(TAG, "send: Firebase user is null in add dupo job!");
            // Ends without a reschedule, and the row stays in the table for a later run.
            jobFinished(job, false);
            postFailure("Fail, Firebase user is null in add dupo job!");
            return;
        }
        // getIdToken(true) asks Firebase for a fresh token instead of a cached one; a failed fetch
        // goes to onFailure2 and so is retried later.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    DupoReq dupoReq = new DupoReq();
                    dupoReq.setFirebaseIdToken(task.getResult().getToken());
                    // onSuccess later deletes the row whose key equals the key found in the reply.
                    dupoReq.setIdempotentKey(dupo.getKey());
                    dupoReq.setSkuId(dupo.getSkuId());
                    dupoReq.setOrderId(dupo.getOrderId());
                    dupoReq.setPurchaseTime(dupo.getPurchaseTime());
                    DupoRepository.addDupoWithCallback(dupoReq, RoomAddDupoWithDbJobService.this);
                } else {
                    onFailure2("Fail getting id token " + task.getException());
                }
            }
        });
    }

    @Override
    public void onSuccess(final DupoResp resp) {
        final String idempotentKey = resp.getIdempotentKey();
        // Without a key the reply cannot be matched to a row, so the row is left in the table and
        // the job ends without a reschedule.
        if (idempotentKey == null || "".equals(idempotentKey)) {
            Log.e(TAG, "onSuccess: idempotent key not found in dupo response");
            jobFinished(job, false);
            postFailure("Idempotent key not found in dupo response");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only a successful delete moves on to the next row, passing resp along so that
                // the final SUCCESS event carries the last reply.
                final boolean deleted = repository.deleteDupo(idempotentKey);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            sendNext(resp);
                        } else {
                            Log.e(TAG, "onSuccess: fail deleting idempotent key " + idempotentKey);
                            jobFinished(job, false);
                            postFailure("fail deleting idempotent key: " + idempotentKey);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFailure2(String msg) {
        // A token failure and the repository's error callbacks all end in retryLater.
        retryLater(msg);
    }

    @Override
    public void onHttpError(String msg) {
        retryLater(msg);
    }

    @Override
    public void onServerError(String msg) {
        retryLater(msg);
    }

    @Override
    public void onEmptyBody(String msg) {
        retryLater(msg);
    }

    /**
     * The row stays in the table, so the rescheduled job sends it first.
     */
    private void retryLater(String msg) {
        Log.e(TAG, "add dupo failed: " + msg);
        // true asks the dispatcher to reschedule, and the FAIL event is posted after jobFinished.
        jobFinished(job, true);
        postFailure(msg);
    }

    private static void postFailure(String message) {
        DupoEvent event = new DupoEvent();
        event.setStatus(DupoEvent.DupoStatus.FAIL);
        event.setMessage(message);
        BusProvider.BUS.post(event);
    }
}
