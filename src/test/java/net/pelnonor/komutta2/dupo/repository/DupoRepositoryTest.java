/*
 * Exercises DupoRepository's point calls against the server held by the RunningCentral rule.
 * Before each test a test Google account is signed in, and its id token goes to every later
 * request. The balance and consume helpers feed a fresh MutableLiveData to the repository and wait
 * for its Resource. The test first sees a spend refused on an empty balance. It then buys once,
 * and again with the same idempotent key, and spends until the server reports "End reached".
 */
package net.pelnonor.komutta2.dupo.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.arch.lifecycle.MutableLiveData;

import central.RunningCentral;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.dupo.DupoCode;

import okio.Buffer;
import okio.ByteString;
import okio.HashingSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DupoRepositoryTest {

    @Rule
    public RunningCentral central = new RunningCentral();

    private String idToken;

    /**
     * Runs before each test: idToken is read from the test account and reused by every helper, and
     * the server sign-in must answer OK or the test stops here.
     */
    @Before
    public void signIn() throws Exception {
        GoogleSignIn.setTestAccount("308", "rider@example.com", "Rider");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        idToken = account.getIdToken();
        SignInReq req = new SignInReq();
        req.setFirebaseIdToken(idToken);
        req.setGoogleIdToken(idToken);
        assertEquals(ServerResponse.Status.OK, RetrofitHelper.INSTANCE.getService().signIn(req).execute().body().getStatus());
    }

    @After
    public void removeAccount() {
        // Clearing the test account leaves the next test starting signed out.
        GoogleSignIn.setTestAccount(null, null, null);
    }

    /**
     * Sends a request with only the token set, so addDupo adds nothing and the reply carries the
     * current remains; it blocks until the LiveData gets a Resource.
     */
    private Resource<DupoResp> balance() throws InterruptedException {
        DupoReq req = new DupoReq();
        req.setFirebaseIdToken(idToken);
        MutableLiveData<Resource<DupoResp>> liveData = new MutableLiveData<>();
        DupoRepository.addDupo(req, liveData);
        return RunningCentral.awaitResult(liveData);
    }

    /**
     * Spends one point for the DupoCode feature; with nothing left the Resource is ERROR with
     * message "End reached".
     */
    private Resource<DupoResp> consume() throws InterruptedException {
        DupoReq req = new DupoReq();
        req.setFirebaseIdToken(idToken);
        req.setFeatureCode(new DupoCode().getCode());
        MutableLiveData<Resource<DupoResp>> liveData = new MutableLiveData<>();
        DupoRepository.consumeDupo2(req, liveData);
        return RunningCentral.awaitResult(liveData);
    }

    /** The check SettingsFragment makes: the code is the base64 MD5 of "C:" + the feature code. */
    private static boolean unlocks(String consumeCode) throws Exception {
        // The hashed text is "C:" followed by the feature code; reading it all through the
        // HashingSource (Long.MAX_VALUE drains it) makes hash() cover the whole input, and a
        // consume code that is not valid base64 decodes to null and compares false.
        Buffer text = new Buffer().writeUtf8("C:" + new DupoCode().getCode());
        HashingSource md5 = HashingSource.md5(text);
        md5.read(new Buffer(), Long.MAX_VALUE);
        return md5.hash().equals(ByteString.decodeBase64(consumeCode));
    }

    @Test
    public void pointsAreAddedOncePerPurchaseAndSpentUntilNoneAreLeft() throws Exception {
        // No purchase yet, so the first spend must be refused.
        Resource<DupoResp> refused = consume();
        assertEquals(Resource.Status.ERROR, refused.status);
        assertEquals("End reached", refused.message);

        DupoReq purchase = new DupoReq();
        purchase.setFirebaseIdToken(idToken);
        purchase.setIdempotentKey("key-1");
        purchase.setSkuId("komutta.dupo2");
        purchase.setOrderId("GPA.1");
        purchase.setPurchaseTime(1700000000000L);
        // Each callback appends its argument, so the list size counts replies and their order; the
        // cast below assumes the first reply came through onSuccess.
        final List<Object> results = new ArrayList<>();
        DupoRepository.DupoCallback callback = new DupoRepository.DupoCallback() {
            public void onSuccess(DupoResp resp) { results.add(resp); }
            public void onFailure2(String msg) { results.add(msg); }
            public void onHttpError(String msg) { results.add(msg); }
            public void onServerError(String msg) { results.add(msg); }
            public void onEmptyBody(String msg) { results.add(msg); }
        };
        DupoRepository.addDupoWithCallback(purchase, callback);
        RunningCentral.await(() -> results.size() == 1);
        DupoResp added = (DupoResp) results.get(0);
        assertEquals("key-1", added.getIdempotentKey());
        // One purchase of the komutta.dupo2 SKU yields a total of 2.
        assertEquals(Integer.valueOf(2), added.getTotal());
        // the same purchase sent again adds nothing
        DupoRepository.addDupoWithCallback(purchase, callback);
        // Waits for the second reply; the total stays 2 because the idempotent key repeats.
        RunningCentral.await(() -> results.size() == 2);
        assertEquals(Integer.valueOf(2), ((DupoResp) results.get(1)).getTotal());

        Resource<DupoResp> before = balance();
        assertEquals(Resource.Status.SUCCESS, before.status);
        assertEquals(Integer.valueOf(2), before.data.getRemains());

        // Spending one of the 2 points leaves consumed 1 and remains 1, and the returned code must
        // pass the same hash check as the settings screen.
        Resource<DupoResp> spent = consume();
        assertEquals(Resource.Status.SUCCESS, spent.status);
        assertEquals(Integer.valueOf(1), spent.data.getConsumed());
        assertEquals(Integer.valueOf(1), spent.data.getRemains());
        assertNotNull(spent.data.getConsumeCode());
        assertEquals(true, unlocks(spent.data.getConsumeCode()));

        // The second spend empties the balance (remains 0), so the third is refused again.
        assertEquals(Resource.Status.SUCCESS, consume().status);
        assertEquals(Integer.valueOf(0), balance().data.getRemains());
        assertEquals("End reached", consume().message);
    }
}
