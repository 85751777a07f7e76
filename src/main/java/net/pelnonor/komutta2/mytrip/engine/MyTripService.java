package net.pelnonor.komutta2.mytrip.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta2.mytrip.db.MyTripDatabase;
import net.pelnonor.komutta2.mytrip.db.trip.Trip;
import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;
import net.pelnonor.komutta2.mytrip.draw.DrawState;

import org.threeten.bp.LocalDateTime;

/**
 * My Trip background Location service
 * Posts draw events
 */
public class MyTripService extends Service {


    private final IBinder binder = new LocalBinder();

    /**
     * Handles each start intent on the background handler thread, so the database work in
     * startTrip stays off the main thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // onStartCommand only posts messages whose obj is an Intent.
            handleIntent((Intent) msg.obj);
        }
    }

    // Binder given to clients
    public class LocalBinder extends Binder {

    }

    private MyTripDatabase database;
    private ServiceHandler handler;
    private Looper looper;
    private Intent intent;
    private NotificationManager notificationManager;

    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;

    private LocationRequest locationRequest;
    private Location lastLocation;
    private boolean tripStarted;
    //currently running trip.
    private Trip currentTrip;

    /**
     * Every fix reaches this callback, but points are recorded only after startTrip has run.
     */
    private void handleNewLocation(Location location) {
        Log.i("My Trip Service", "New location: " + location);
        if (tripStarted) {
            processLocation(location);
        } else {
            Log.d("My Trip Service", "onNewLocation: Not processing location change, trip not started");
        }
    }

    /**
     * Only one trip runs at a time. If the database already holds a running trip, it is resumed
     * and no second trip is inserted.
     */
    private void startTrip(String start, String destination) {
        currentTrip = database.tripDao().getRunningTrip();
        if (currentTrip != null) {
            Log.i("My Trip Service", currentTrip.getTitle() + " trip is already running ");
            tripStarted = true;
            return;
        }

        final org.threeten.bp.format.DateTimeFormatter fmt = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        final LocalDateTime now = LocalDateTime.now();

        currentTrip = new Trip();
        currentTrip.setTitle(start + " - " + destination);
        currentTrip.setStart(start);
        currentTrip.setDestination(destination);
        currentTrip.setDistance(0.0f);
        currentTrip.setStartTime(now.format(fmt));
        currentTrip.setEndTime("");
        currentTrip.setCount(0);
        currentTrip.setActive(true);

        // The row id is the trip id its points refer to.
        currentTrip.setId((int) database.tripDao().insert(currentTrip));
        tripStarted = true;

        Log.d("My Trip Service", "handleIntent: Trip Started !!");
    }

    /**
     * Marks the running trip as no longer running, with its end time; the row is written again
     * under its id.
     */
    private void endTrip() {
        if (currentTrip == null) {
            return;
        }
        currentTrip.setActive(false);
        currentTrip.setEndTime(LocalDateTime.now().format(
                org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        database.tripDao().insert(currentTrip);
        tripStarted = false;
        currentTrip = null;
    }

    /**
     * Runs on the handler thread, for start and bind intents alike. The names "My Location" and "Map Location" mark endpoints given as
     * coordinates instead of shelters.
     */
    protected void handleIntent(Intent intent) {
        Log.d("My Trip Service", "handleIntent: " + intent);
        this.intent = intent;
        String start = intent.getStringExtra(ExtraKeys.start);
        String destination = intent.getStringExtra(ExtraKeys.destination);

        LatLng startLatlng = null;
        LatLng destinationLatlng = null;


        // Read the coordinates if the user selected a location instead of a shelter
        if ("My Location".equals(start) || "Map Location".equals(start)) {
            startLatlng = (LatLng) intent.getParcelableExtra("start_latlng");
        }

        if ("My Location".equals(destination) || "Map Location".equals(destination)) {
            destinationLatlng = (LatLng) intent.getParcelableExtra("dest_latlng");
        }

        startTrip(start, destination);
    }




    /**
     * The new point follows the last stored point of the running trip: its order number is one
     * more. With no earlier point it gets 0. Each saved point posts a draw event.
     */
    private void saveLocation(Trip trip, Location location) {
        int orderNo = 0;
        TripPoint point = database.routeDao().getLastRoutePoint(currentTrip.getId());
        if (point != null) {
            orderNo = point.getOrder() + 1;
        }

        final org.threeten.bp.format.DateTimeFormatter fmt = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        final LocalDateTime now = LocalDateTime.now();

        point = new TripPoint();
        point.setTripId(trip.getId());
        point.setLatitude(String.valueOf(location.getLatitude()));
        point.setLongitude(String.valueOf(location.getLongitude()));
        point.setTime(now.format(fmt));
        point.setOrder(orderNo);

        database.routeDao().insert(point);
        postDrawEvent();
    }

    /**
     * Indicates whether the user's distance change between two locations has been met.
     * return - true if location change is meaningful, otherwise false.
     */
    private boolean isMinimumDistanceMet(Location location1, Location location2) {
        boolean result = false;
        if (location1 != null && location2 != null) {
            float distance = location1.distanceTo(location2);
            // Threshold is 10 metres: fixes 9.5 m apart count as no move, 10 m apart count as a
            // move. A null on either side always gives false.
            if (distance >= 10f) {
                result = true;
            }
        }
        return result;
    }

    private void processLocation(Location location) {
        if (currentTrip == null) {
            Log.e("My Trip Service", "processLocationChanged: no trip running. Ignore location update");
            return;
        }
        // With no reference yet (fetchLastLocation supplied none), the fix is saved and becomes
        // the reference.
        if (lastLocation == null) {
            lastLocation = location;
            saveLocation(currentTrip, location);
            return;
        }
        if (isMinimumDistanceMet(lastLocation, location)) {
            saveLocation(currentTrip, location);
            // The reference moves only when a point is saved, so distance is measured from the
            // last stored point. Two 6 m steps reach 12 m and save the second fix.
            lastLocation = location;
        } else {
            Log.d("My Trip Service", "processLocationChanged: location is less than minimum distance: " + location);
        }
    }

    /**
     * The thread runs at background priority; onDestroy quits its looper.
     */
    private void startHandlerThread() {
        HandlerThread thread = new HandlerThread("My Trip Service", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(looper);
    }

    private void createNotificationChannel() {
        String channelId = "channel_01";
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void fetchLastLocation() {
        /*
         * Get the most recent location of the device, which may be null
         * when a location is not available.
         */
        try {
            locationClient.getLastLocation().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        Log.d("My Trip Service", "onComplete: Last Location " + lastLocation);
                    } else {
                        Log.e("My Trip Service", "Failed to get location.");
                    }
                }
            });
        } catch (SecurityException unlikely) {
            Log.e("My Trip Service", "Lost location permission." + unlikely);
        }

    }

    /**
     * Subscribers registered on BusProvider.BUS receive this. The activity is registered only
     * while resumed.
     */
    private void postDrawEvent() {
        DrawState state = new DrawState();
        state.setMode(DrawState.DrawMode.DRAW);
        BusProvider.BUS.post(state);
    }

    /**
     * Location callbacks run on the service's handler thread, so the points they save are written
     * off the main thread.
     */
    public void requestLocationUpdates() {
        Log.i("My Trip Service", "Requesting location updates");

        try {
            locationClient.requestLocationUpdates(locationRequest, locationCallback,
                    looper);

        } catch (SecurityException unlikely) {
            Log.e("My Trip Service", "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Also calls stopSelf; onDestroy calls this as well.
     */
    public void removeLocationUpdates() {
        Log.i("My Trip Service", "Removing location updates");
        try {
            locationClient.removeLocationUpdates(locationCallback);
            stopSelf();
        } catch (SecurityException unlikely) {
            Log.e("My Trip Service", "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Binding starts the trip with the bind intent, through the handler like a start intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("My Trip Service", "On Bind is called");
        handler.sendMessage(handler.obtainMessage(0, intent));
        return binder;
    }

    /**
     * The database and bus are set up first because startTrip and the location callback use them.
     * The handler thread exists before onStartCommand can post to it and before location updates
     * are requested on its looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("My Trip Service", "============= Service created! =================");
        database = MyTripDatabase.getDatabase(getApplicationContext());
        BusProvider.BUS.register(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                handleNewLocation(result.getLastLocation());
            }
        };
        startHandlerThread();
        fetchLastLocation();
        createLocationRequest();
        requestLocationUpdates();
        createNotificationChannel();
    }


    @Override
    public void onDestroy() {
        Log.i("My Trip Service", "== Destroy Service and unregistered My Trip Service From BUS!");
        removeLocationUpdates(); //Unregister the location listeners as we don't need them any more
        BusProvider.BUS.unregister(this);
        // The database stays open: the trip screen still reads it. The running trip is ended on
        // the handler thread, which then stops after the messages already queued.
        if (looper != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    endTrip();
                    looper.quit();
                }
            });
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("My Trip Service", "Received start id " + startId + ": " + intent);
        // With START_STICKY the system may restart the service with a null intent. Intents without
        // an action are only logged and start no trip.
        if (intent != null && intent.getAction() != null) {
            Message message = handler.obtainMessage();
            message.arg1 = startId;
            message.obj = intent;
            handler.sendMessage(message);
        } else {
            Log.e("My Trip Service", ((intent == null) ? "intent" : "action")
                    + " was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
        }
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

}
