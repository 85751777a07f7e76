package net.pelnonor.komutta.ui.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import net.pelnonor.komutta.model.enums.RNType;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import central.RunningCentral;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void explore() throws Exception {
        FreshApp.installCities();
        CheckInSupport.signIn(central);
        CheckInSupport.moveTo(-6.1935, 106.8231);
        Intent intent = new Intent().putExtra("name", "Bundaran HI").putExtra("type", RNType.SHELTER.getValue());
        ActivityController<CheckInActivity> controller = Robolectric.buildActivity(CheckInActivity.class, intent).setup();
        CheckInActivity activity = controller.get();
        CheckInSupport.runServices();
        System.out.println("COUNT " + ((TextView) activity.findViewById(R.id.txtCheckInCount)).getText() + " | " + ((TextView) activity.findViewById(R.id.txtNodeStationDensity)).getText());
        activity.findViewById(R.id.btnCrowded).performClick();
        RunningCentral.await(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        CheckInSupport.runServices();
        System.out.println("COUNT " + ((TextView) activity.findViewById(R.id.txtCheckInCount)).getText() + " | " + ((TextView) activity.findViewById(R.id.txtNodeStationDensity)).getText());
        activity.findViewById(R.id.btnTakePic).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("CAMERA " + camera + " " + camera.getExtras());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        System.out.println("UPLOAD " + upload + " " + upload.getExtras());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_set_destination_menu));
        Intent dest = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("DEST " + dest + " " + dest.getExtras());
        SetDestinationActivity sd = Robolectric.buildActivity(SetDestinationActivity.class, dest).setup().get();
        ((TextView) sd.findViewById(R.id.aucTravelDest)).setText("Monas");
        sd.findViewById(R.id.btnFinishTravelDest).performClick();
        System.out.println("SDRES " + shadowOf(sd).getResultCode() + " " + shadowOf(sd).getResultIntent().getExtras());
        shadowOf(activity).receiveResult(dest, Activity.RESULT_OK, shadowOf(sd).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GEOF " + com.google.android.gms.location.LocationServices.getRegisteredGeofences());
        System.out.println("TP enabled " + activity.findViewById(R.id.btnTravelPlan).isEnabled());
        activity.findViewById(R.id.btnTravelPlan).performClick();
        Intent tp = shadowOf(activity).getNextStartedActivity();
        System.out.println("TP " + tp + " " + tp.getExtras());
        activity.findViewById(R.id.btnCheckOut).performClick();
        CheckInSupport.runServices();
        System.out.println("FINISHING " + activity.isFinishing());
    }
}
