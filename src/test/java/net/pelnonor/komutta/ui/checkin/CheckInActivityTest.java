/*
 * Drives the check-in page and the screens it opens through Robolectric, against a running central
 * server. Each test starts with cities installed, a signed-in rider at Bundaran HI, and one
 * check-in there made by running CheckInService. Robolectric only records the activities and
 * services that code starts, so each test hands a recorded intent to a newly built activity or
 * service, or feeds a result back with receiveResult. CheckInSupport.runServices must follow any
 * step that starts an IntentService. The main looper is idled after results, pending intents and
 * fragment work, so that posted work lands before the asserts.
 */
package net.pelnonor.komutta.ui.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.KGeofence;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.model.enums.GeoExtra;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.service.ArrivalService;
import net.pelnonor.komutta.service.CheckInService;
import net.pelnonor.komutta.util.FullImageDialog;
import net.quamevel.transroute.FreshApp;
import net.quamevel.transroute.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import central.RunningCentral;

/** The check-in page and the screens it leads to: upload, destination, travel plan, arrival, pictures, profile. */
@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {
    /**
     * Supplies the server that signIn registers the rider with and whose store it polls; every
     * test talks to this instance.
     */
    @Rule
    public final RunningCentral central = new RunningCentral();
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Services, preferences, the database and the shadow checks for started components are all
     * reached through this Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Order matters here: the rider must be signed in and placed before CheckInService runs,
        // so that its check-in is recorded against Bundaran HI.
        FreshApp.installCities();
        CheckInSupport.signIn(central);
        CheckInSupport.moveTo(-6.1935, 106.8231);
        // Starting the service only records its intent; the runServices call below runs it, and
        // that check-in is why the page first shows "1 check-ins".
        app.startService(new Intent(app, CheckInService.class).putExtra("node_name", "Bundaran HI"));
        CheckInSupport.runServices();
    }

    /** The check-in page as the check-in map opens it. */
    private ActivityController<CheckInActivity> openPage() throws Exception {
        // Carries the node name and its type as extras, the way the check-in map launches the
        // page.
        Intent intent = new Intent(app, CheckInActivity.class)
                .putExtra("name", "Bundaran HI").putExtra("type", RNType.SHELTER.getValue());
        // setup() drives create, start and resume; the services the page starts while opening are
        // then run, so counts and density are loaded before any assert.
        ActivityController<CheckInActivity> controller = Robolectric.buildActivity(CheckInActivity.class, intent).setup();
        CheckInSupport.runServices();
        return controller;
    }

    /**
     * Casts the view to TextView; an id that is missing or not a TextView makes the cast or the
     * getText call throw.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePageShowsTheNodeTakesVotesAndUploadsAPhoto() throws Exception {
        ActivityController<CheckInActivity> controller = openPage();
        CheckInActivity page = controller.get();
        assertEquals("1 check-ins", text(page, R.id.txtCheckInCount));
        // Before anyone has voted, the density reads NO_DATA.
        assertEquals("NO_DATA", text(page, R.id.txtNodeStationDensity));
        assertEquals(page.getString(R.string.no_new_picture), text(page, R.id.txtPicDate));

        page.findViewById(R.id.btnCrowded).performClick();
        // The vote starts its service off the test thread, so the test waits until the service
        // intent is recorded before running it and reading CROWDED.
        RunningCentral.await(() -> shadowOf(app).peekNextStartedService() != null);
        CheckInSupport.runServices();
        assertEquals("CROWDED", text(page, R.id.txtNodeStationDensity));

        page.findViewById(R.id.btnTakePic).performClick();
        // The camera is started for a result; the result below carries null data, so the upload
        // intent relies on what the page put in it, not on anything the camera returned.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        Intent upload = shadowOf(page).getNextStartedActivity();
        assertEquals("Bundaran HI", upload.getStringExtra("node_name"));
        // This is the latitude that setUp passed to moveTo, compared within 1e-9.
        assertEquals(-6.1935, upload.getDoubleExtra("latitude", 0), 1e-9);
        // the camera writes its photo
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new File(upload.getStringExtra("path")));
        // Robolectric did not start the upload screen, so it is built here from the recorded
        // intent.
        UploadPhotoActivity uploader = Robolectric.buildActivity(UploadPhotoActivity.class, upload).setup().get();
        uploader.findViewById(R.id.btnUploadPhoto).performClick();
        // The upload completes asynchronously; the screen finishing marks that it is done.
        RunningCentral.await(uploader::isFinishing);

        // A pause and resume makes the page reload the picture date, which should no longer read
        // no_new_picture.
        controller.pause().resume();
        CheckInSupport.runServices();
        assertNotEquals(page.getString(R.string.no_new_picture), text(page, R.id.txtPicDate));
        page.findViewById(R.id.imgNodeCheckInPic).performClick();
        // Idling lets the dialog's fragment transaction commit before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("Full Image Dialog") instanceof FullImageDialog);
    }

    @Test
    public void aChosenDestinationGetsAnArrivalGeofenceAndATravelPlanWithItsAlarmSwitch() throws Exception {
        CheckInActivity page = openPage().get();
        // The travel plan stays disabled until a destination is chosen.
        assertFalse(page.findViewById(R.id.btnTravelPlan).isEnabled());
        // The menu item is handed straight to onOptionsItemSelected; no menu is inflated.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_set_destination_menu));
        Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
        SetDestinationActivity destination = Robolectric.buildActivity(SetDestinationActivity.class, choose).setup().get();
        ((TextView) destination.findViewById(R.id.aucTravelDest)).setText("Monas");
        destination.findViewById(R.id.btnFinishTravelDest).performClick();
        assertTrue(destination.isFinishing());
        // Forwards the destination screen's own result code and data, as Android would on finish.
        shadowOf(page).receiveResult(choose, shadowOf(destination).getResultCode(), shadowOf(destination).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 is the arrival geofence because signIn removed every geofence left by earlier
        // tests.
        Geofence arrival = LocationServices.getRegisteredGeofences().get(0);
        assertEquals("Monas", arrival.getRequestId());
        assertEquals("Monas", PreferenceManager.getDefaultSharedPreferences(app).getString("travel_dest", ""));
        assertTrue(page.findViewById(R.id.btnTravelPlan).isEnabled());

        page.findViewById(R.id.btnTravelPlan).performClick();
        Intent planIntent = shadowOf(page).getNextStartedActivity();
        TravelPlanActivity plan = Robolectric.buildActivity(TravelPlanActivity.class, planIntent).setup().get();
        assertEquals("Bundaran HI", text(plan, R.id.txtTravelOrigin));
        assertEquals("Monas", text(plan, R.id.txtTravelDest));
        SwitchCompat alarm = plan.findViewById(R.id.swtAlarmDest);
        // The alarm switch starts on; turning it off is expected to leave an empty extra on the
        // ARRIVE history row for Monas.
        assertTrue(alarm.isChecked());
        alarm.setChecked(false);
        KGeofence row = DatabaseManager.getInstance(app).getHistoryDao().findByNameAndType("Monas", CIType.ARRIVE);
        assertEquals("", row.getExtra());
    }

    /**
     * Builds a destination screen for one node kind and origin, and reads the autocomplete
     * adapter's names in adapter order.
     */
    private static List<String> suggestions(RNType type, String from) {
        Intent intent = new Intent().putExtra("type", type.getValue()).putExtra("node_name", from);
        SetDestinationActivity screen = Robolectric.buildActivity(SetDestinationActivity.class, intent).setup().get();
        ListAdapter adapter = ((AutoCompleteTextView) screen.findViewById(R.id.aucTravelDest)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    @Test
    public void destinationsAreOtherNodesOfTheSameKindAndMayNotBeEmpty() throws Exception {
        // Each list holds only other nodes of the same kind: Sudirman sees Manggarai but neither
        // itself nor the shelter Monas, and the reverse holds for shelters.
        List<String> stations = suggestions(RNType.STATION, "Sudirman");
        assertTrue(stations.contains("Manggarai"));
        assertFalse(stations.contains("Sudirman"));
        assertFalse(stations.contains("Monas"));
        List<String> shelters = suggestions(RNType.SHELTER, "Bundaran HI");
        assertTrue(shelters.contains("Monas"));
        assertFalse(shelters.contains("Bundaran HI"));
        assertFalse(shelters.contains("Manggarai"));

        SetDestinationActivity screen = Robolectric.buildActivity(SetDestinationActivity.class,
                new Intent().putExtra("type", RNType.SHELTER.getValue()).putExtra("node_name", "Monas")).setup().get();
        ((TextView) screen.findViewById(R.id.aucTravelDest)).setText("  ");
        screen.findViewById(R.id.btnFinishTravelDest).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theMenusLeadOnAndCheckOutClosesThePage() throws Exception {
        CheckInActivity page = openPage().get();
        // Pairs each menu id with the activity class it should start.
        Object[][] menus = {{R.id.checkin_profile_menu, CheckInProfileActivity.class},
                {R.id.checkin_travel_map_menu, CheckInMapActivity2.class},
                {R.id.checkin_map_settings, CheckInSettingsActivity.class}};
        for (Object[] menu : menus) {
            page.onOptionsItemSelected(new RoboMenuItem((Integer) menu[0]));
            // Each pass consumes one recorded intent, so the pairs are checked in the order the
            // menu items are fed.
            assertEquals(((Class<?>) menu[1]).getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        page.findViewById(R.id.btnCheckOut).performClick();
        CheckInSupport.runServices();
        assertTrue(page.isFinishing());
        // a second check-out is refused by the server and leaves the page open
        CheckInActivity again = openPage().get();
        assertEquals("0 check-ins", text(again, R.id.txtCheckInCount));
        again.findViewById(R.id.btnCheckOut).performClick();
        CheckInSupport.runServices();
        assertFalse(again.isFinishing());
    }

    @Test
    public void enteringTheDestinationRingsTheArrivalAlarmUntilDismissed() throws Exception {
        // Sets up the state a chosen destination leaves: the travel_dest preference and an ARRIVE
        // row whose extra is GeoExtra.ALARM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("travel_dest", "Monas").commit();
        DatabaseManager.getInstance(app).getHistoryDao().insertGeofence("Monas", "2026-01-01 08:00:00",
                CIType.ARRIVE.getValue(), GeoExtra.ALARM.name());
        // the arrival geofence as the check-in page registers it
        CheckInActivity page = openPage().get();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.checkin_set_destination_menu));
        Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
        // Fakes the destination result with only the selected_node_name extra, so the page
        // registers the Monas geofence without running the destination screen.
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("selected_node_name", "Monas"));
        shadowOf(Looper.getMainLooper()).idle();

        LocationServices.triggerGeofence(app, "Monas", Geofence.GEOFENCE_TRANSITION_EXIT);
        CheckInSupport.runServices();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exiting the geofence must schedule no alarm; only the ENTER transition below should.
        assertNull("leaving sets no alarm", alarms.getNextScheduledAlarm());

        LocationServices.triggerGeofence(app, "Monas", Geofence.GEOFENCE_TRANSITION_ENTER);
        CheckInSupport.runServices();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The clock is moved to the alarm's trigger time before its pending intent is sent.
        SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ArrivalService.class.getName(), started.getComponent().getClassName());
        // Runs the recorded ArrivalService intent with flags 0 and start id 1.
        Robolectric.buildService(ArrivalService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification under the id the test expects and checks that its text names
        // Monas.
        Notification notice = shadowOf(notifications).getNotification(3);
        assertTrue(String.valueOf(shadowOf(notice).getContentText()).contains("Monas"));

        // Dismissing the notification sends its delete intent, which should cancel the alarm and
        // stop ArrivalService.
        notice.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(ArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void thePictureHistoryListsTheNodesPicturesNewestFirst() throws Exception {
        // Two uploads for the same node give the history list its two items.
        CheckInSupport.uploadPicture("Bundaran HI");
        CheckInSupport.uploadPicture("Bundaran HI");
        CheckinPictureHistoryActivity history = Robolectric.buildActivity(CheckinPictureHistoryActivity.class,
                new Intent().putExtra("node_name", "Bundaran HI")).setup().get();
        RecyclerView list = history.findViewById(R.id.rcyCheckinPictureHistory);
        // The adapter is set once the pictures arrive from the server, so the test waits for it.
        RunningCentral.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measure and layout at 480 by 1600 make the RecyclerView create its row views; without
        // them getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.txtPictureHistoryDate)).getText().toString().isEmpty());
        // Clicking the second row should open the full image dialog with the stored path p1.png.
        history.onItemClick(list.getChildAt(1), 1);
        shadowOf(Looper.getMainLooper()).idle();
        FullImageDialog dialog = (FullImageDialog) history.getSupportFragmentManager().findFragmentByTag("Full Image Dialog");
        assertEquals("p1.png", dialog.getArguments().getString("path"));
    }

    @Test
    public void theProfileGroupsTheRidersCheckInsByDate() throws Exception {
        // A second check-in, at Monas, on the same day as the one made in setUp.
        app.startService(new Intent(app, CheckInService.class).putExtra("node_name", "Monas"));
        CheckInSupport.runServices();
        CheckInProfileActivity profile = Robolectric.buildActivity(CheckInProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.rcyCheckinList);
        RunningCentral.await(() -> list.getAdapter() != null);
        // Both check-ins fall on today, so they form a single date group.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        // The label is compared with today in yyyy-MM-dd, formatted in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) row.findViewById(R.id.txtCiDateLabel)).getText().toString());
        TableLayout table = row.findViewById(R.id.tblUci);
        // The group's table holds two rows, one per check-in, and the cell in its first row reads
        // Monas.
        assertEquals(2, table.getChildCount());
        assertEquals("Monas", ((TextView) ((android.view.ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
