/*
 * Holds the static helpers that the check-in tests share. signIn resets shared statics and signs
 * the rider in to Firebase and the central server, and must run before anything that needs the
 * rider or location permission. moveTo pushes a GPS fix to the shadow location manager.
 * uploadPicture posts a picture through the app's Retrofit service and waits for the reply.
 * runServices runs every recorded IntentService start until none is left.
 */
package net.pelnonor.komutta.ui.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.ThreadEnforcer;

import net.pelnonor.komutta.auth.helper.ServerSignInHelper;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.MainThreadBus;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import central.RunningCentral;

/** Test support for the check-in screens: a signed-in rider, a position, and the started services run. */
final class CheckInSupport {

    private CheckInSupport() {
    }

    /** Signs the rider in to Firebase and to the central server, as MainMenu's sign-in does. Also
     *  gives the test a fresh bus and no geofences: the statics still hold the previous tests'. */
    static void signIn(RunningCentral central) throws Exception {
        // Replaces the bus held inside BusProvider.BUS with one using ThreadEnforcer.ANY, so posts
        // from any thread are accepted.
        ReflectionHelpers.setField(BusProvider.BUS, "bus", new MainThreadBus(ThreadEnforcer.ANY));
        // Collects the request ids first and then removes them all in one call, passing null as
        // the client.
        List<String> geofences = new ArrayList<>();
        for (Geofence geofence : LocationServices.getRegisteredGeofences()) {
            geofences.add(geofence.getRequestId());
        }
        LocationServices.GeofencingApi.removeGeofences(null, geofences);
        Application app = RuntimeEnvironment.getApplication();
        GoogleSignIn.setTestAccount("108", "rider@example.com", "Rider");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        // Signs in to Firebase with the test account's id token; idling the main looper lets the
        // sign-in complete before the current user is read.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        shadowOf(Looper.getMainLooper()).idle();
        ServerSignInHelper.sendTokensToServer(account, FirebaseAuth.getInstance().getCurrentUser(), null);
        // The token upload finishes asynchronously, so the helper waits until the server store
        // marks the account signed in.
        RunningCentral.await(() -> central.server.getStore().isSignedIn("108"));
        // Grants fine location, which the check-in map and geofence code need.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling delivers the simulated fix to the registered location listeners before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rider uploads a picture of a node (a PNG header is enough for the server). */
    static void uploadPicture(String nodeName) throws Exception {
        // Reads the token task's result at once, so the token must already be available; with
        // false, no refresh is forced.
        String idToken = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        RequestBody picture = RequestBody.create(MediaType.parse("image/png"),
                new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // Runs the call synchronously on the test thread and fails the test unless the server
        // replies with status OK.
        assertEquals(ServerResponse.Status.OK, RetrofitHelper.INSTANCE.getService()
                .uploadPicture(idToken, nodeName, null, null, null, picture).execute().body().getStatus());
    }

    /** Runs the IntentServices the app has started, in order, as Android would. */
    @SuppressWarnings("unchecked")
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Polls again after each run, so services started while another one was handled are run
        // too, in the order they were started.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
            // Drives the IntentService lifecycle on the calling thread: create, handle the one
            // intent, then destroy.
            Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            // Idling after each service lets its main-thread posts land before the next service
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
