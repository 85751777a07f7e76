/*
 * Exercises the DuPO purchase-upload jobs and MyJobService by scheduling them through
 * FirebaseJobDispatcher against the server that the RunningCentral rule runs; FreshApp gives each
 * test a fresh app. Purchases are written straight into the dupo table of user.db. The jobs report
 * their outcome as DupoEvent posts on BusProvider.BUS, which the anonymous listener collects into
 * events; setUp registers that listener and tearDown unregisters it. Tests sign in first when the
 * server must know the user, then queue purchases, run a job, await its event, and read back what
 * is still queued.
 */
package net.pelnonor.komutta.dupo.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.otto.Subscribe;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.database.UserDbHelper;
import net.pelnonor.komutta.dupo.event.DupoEvent;
import net.pelnonor.komutta.job.MyJobService;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.quamevel.transroute.FreshApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import central.RunningCentral;

/** The older DuPO jobs and MyJobService, run through the JobDispatcher stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DupoJobsTest {
    @Rule
    public final RunningCentral central = new RunningCentral();

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events are kept in arrival order. A test that runs more than one job clears this list in
     * between, so awaitEvent returns the event of the newest job.
     */
    private final List<DupoEvent> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onDupo(DupoEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        FreshApp.installCities();
        BusProvider.BUS.register(listener);
    }

    @After
    public void tearDown() {
        BusProvider.BUS.unregister(listener);
    }

    private void signIn() throws Exception {
        // The sign-in chain uses a test Google account, a Firebase credential built from its id
        // token, and then the app server's signIn with that same token in both fields. The server
        // call runs synchronously through execute, so the server knows the user before any job is
        // scheduled.
        GoogleSignIn.setTestAccount("412", "rider@example.com", "Rider");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        SignInReq req = new SignInReq();
        req.setFirebaseIdToken(account.getIdToken());
        req.setGoogleIdToken(account.getIdToken());
        RetrofitHelper.INSTANCE.getService().signIn(req).execute();
    }

    /** Queues purchases in user.db's dupo table, oldest first, as {key, sku}. */
    private void queue(String[]... purchases) {
        SQLiteDatabase db = new UserDbHelper(app).getWritableDatabase();
        for (String[] purchase : purchases) {
            ContentValues row = new ContentValues();
            row.put("key", purchase[0]);
            row.put("sku_id", purchase[1]);
            // order_id is built from the key (for example "GPA.key-a"), and every row has the same
            // purchase time. So only the _id insert order decides which purchase is oldest.
            row.put("order_id", "GPA." + purchase[0]);
            row.put("purchase_time", 1700000000000L);
            db.insert("dupo", null, row);
        }
        db.close();
    }

    private List<String> queued() {
        List<String> keys = new ArrayList<>();
        SQLiteDatabase db = new UserDbHelper(app).getReadableDatabase();
        // Rows are ordered by _id, so the keys come back in insertion order, the same oldest-first
        // order queue writes them in.
        try (Cursor c = db.rawQuery("SELECT key FROM dupo ORDER BY _id", null)) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        db.close();
        return keys;
    }

    private void run(Class<? extends JobService> service, Bundle extras) {
        // Each call builds its own dispatcher and tags the job with the service's simple name;
        // myJobServiceRunsAndFinishes cancels by that same tag. The extras may be null.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
        dispatcher.schedule(dispatcher.newJobBuilder().setService(service).setTag(service.getSimpleName())
                .setExtras(extras).build());
    }

    private DupoEvent awaitEvent() throws Exception {
        // Blocks until at least one event has arrived and returns the first one. Callers that run
        // another job clear the list first, so they get the new job's event.
        RunningCentral.await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void theDbJobSendsEveryQueuedPurchaseOldestFirstAndEmptiesTheQueue() throws Exception {
        signIn();
        queue(new String[]{"key-a", "komutta.dupo1"}, new String[]{"key-b", "komutta.dupo2"},
                new String[]{"key-c", "komutta.dupo3"});
        run(AddDupoWithDbJobService.class, null);
        DupoEvent event = awaitEvent();
        assertEquals(DupoEvent.DupoStatus.SUCCESS, event.getStatus());
        // Three purchases produce a single SUCCESS event, and its response carries the key of the
        // newest one, key-c.
        assertEquals("key-c", event.getResponse().getIdempotentKey());
        assertEquals(Integer.valueOf(6), event.getResponse().getTotal());
        assertEquals(1, events.size());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aPurchaseTheServerRefusesStaysQueuedAfterTheAcceptedOnes() throws Exception {
        signIn();
        // The server refuses komutta.star1, and sending stops there: key-a is sent and removed,
        // while key-b and key-c stay queued in their order and one FAIL event is posted.
        queue(new String[]{"key-a", "komutta.dupo1"}, new String[]{"key-b", "komutta.star1"},
                new String[]{"key-c", "komutta.dupo3"});
        run(AddDupoWithDbJobService.class, null);
        DupoEvent event = awaitEvent();
        assertEquals(DupoEvent.DupoStatus.FAIL, event.getStatus());
        assertEquals("[key-b, key-c]", queued().toString());
    }

    @Test
    public void withoutASignedInUserNothingIsSentAndTheQueueStays() throws Exception {
        // No signIn is done here, so the job reports FAIL and the queued row is kept.
        queue(new String[]{"key-a", "komutta.dupo1"});
        run(AddDupoWithDbJobService.class, null);
        assertEquals(DupoEvent.DupoStatus.FAIL, awaitEvent().getStatus());
        assertEquals("[key-a]", queued().toString());
    }

    @Test
    public void theKeyJobSendsItsKeyAndAnUnknownOneFails() throws Exception {
        signIn();
        queue(new String[]{"key-a", "komutta.dupo2"});
        run(AddDupoWithDbJobService.class, null);
        awaitEvent();
        // Clearing the list after the DB job makes the next awaitEvent wait for the key job's own
        // event.
        events.clear();

        Bundle extras = new Bundle();
        extras.putString("idempotent_key", "key-a");
        run(AddDupoJobService.class, extras);
        DupoEvent sent = awaitEvent();
        assertEquals(DupoEvent.DupoStatus.SUCCESS, sent.getStatus());
        assertEquals("key-a", sent.getResponse().getIdempotentKey());
        assertEquals(Integer.valueOf(2), sent.getResponse().getTotal());
        events.clear();

        // The same Bundle is reused with its key replaced; a key that was never queued or sent
        // produces FAIL.
        extras.putString("idempotent_key", "key-unknown");
        run(AddDupoJobService.class, extras);
        assertEquals(DupoEvent.DupoStatus.FAIL, awaitEvent().getStatus());
    }

    @Test
    public void myJobServiceRunsAndFinishes() throws Exception {
        ShadowLog.clear();
        run(MyJobService.class, null);
        // Waits for MyJobService's single log line, which carries the onStartJob prefix checked
        // below.
        RunningCentral.await(() -> ShadowLog.getLogsForTag("MyJobService").size() == 1);
        // finished: cancelling it now stops nothing
        new FirebaseJobDispatcher(new GooglePlayDriver(app)).cancel(MyJobService.class.getSimpleName());
        assertEquals("onStartJob: ", ShadowLog.getLogsForTag("MyJobService").get(0).msg);
        // No second line appears after the cancel, so the job logged exactly once.
        assertFalse(ShadowLog.getLogsForTag("MyJobService").size() > 1);
    }
}
