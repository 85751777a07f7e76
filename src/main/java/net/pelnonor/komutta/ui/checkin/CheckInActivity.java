/*
 * Shows a transit node the user has checked in to, and handles the actions available there: voting
 * on crowd density, taking a photo, setting a destination geofence and checking out. onCreate
 * wires the views, shared preferences and a GoogleApiClient whose onConnected callback starts
 * fused location updates. onResume registers on the Otto bus and starts NodeInfoService, and the
 * @Subscribe handlers fill the views from the JSON that arrives. Choosing a destination returns
 * through onActivityResult code 200 to registerGeofence, whose Status comes back in onResult,
 * which stores the arrival row and the "travel_dest" preference. A photo returns through code 100
 * and is handed to UploadPhotoActivity with currentPhotoPath and the last known location.
 */
package net.pelnonor.komutta.ui.checkin;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.event.CheckOutEvent;
import net.pelnonor.komutta.bus.event.NodeInfoEvent;
import net.pelnonor.komutta.bus.payload.ResponseWrapper;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.geofence.db.GeofenceDao;
import net.pelnonor.komutta.helper.GeofenceHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.LocationRequestHelper;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.GeofenceHolder;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.model.enums.Density;
import net.pelnonor.komutta.model.enums.GeoExtra;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.service.CheckOutService;
import net.pelnonor.komutta.service.NodeInfoService;
import net.pelnonor.komutta.util.ClientUtil;
import net.pelnonor.komutta.util.FileNameUtil;
import net.pelnonor.komutta.util.FullImageDialog;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.TimeTextBinder;

import org.threeten.bp.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for Google API connection events, geofence add results
 * (ResultCallback<Status>) and location updates, so each of those callbacks below runs on this
 * instance.
 */
public class CheckInActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>, LocationListener {

  private static final String TAG = CheckInActivity.class.getSimpleName();
  /**
   * Set only when showPictureInfo loads a new picture link; while null or empty, tapping the node
   * picture does nothing.
   */
  protected String thumbnailName;

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.w(TAG, "GoogleApiClient connection has failed " + connectionResult);
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.w(TAG, "On Connection suspended " + cause);
  }

  /**
   * Runs when a GoogleApiClient object successfully connects.
   */
  @Override
  public void onConnected(Bundle connectionHint) {
    Log.d(TAG, "connected to google api client");
    // May be null when no fix is cached yet; the value is only kept for the coordinates attached
    // to a photo upload.
    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

    if (lastLocation != null) {
      Log.d(TAG, "LatLng: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
    }

    // The request is built and updates started only once connected, because requestLocationUpdates
    // needs a connected client; onResume repeats this on later resumes.
    locationRequest = locationRequestFactory.createLocationRequest(this);
    startLocationUpdates();
  }


  /**
   * params[0] is the node name and params[1] the density value as a decimal string; the network
   * call runs off the main thread and the result is posted to the bus as a ResponseWrapper, which
   * receiveSubmit handles.
   */
  private class SubmitTask extends AsyncTask<String, Integer, ServerResponse> {

    private final String taskName = "Submit Task";

    @Override
    protected ServerResponse doInBackground(String... params) {
      return sendVote(params);
    }

    protected ServerResponse sendVote(String[] params) {
      String idToken = ClientUtil.awaitIdToken();
      // With no token the call is skipped, but a failure response is still posted, so the user
      // sees the error toast from receiveSubmit.
      if (idToken == null) {
        return ClientUtil.failure("Please sign in first");
      }
      // params[1] comes from String.valueOf in submitDensityVote, so it parses; any other
      // non-numeric value would throw NumberFormatException here on the background thread.
      return ClientUtil.execute(RetrofitHelper.INSTANCE.getService()
              .vote(idToken, params[0], Integer.parseInt(params[1])));
    }

    @Override
    protected void onPostExecute(ServerResponse result ) {
      postToBus(result);
    }

    protected void postToBus(ServerResponse response) {
      BusProvider.BUS.post(new ResponseWrapper(response));
    }
  }

  private TextView checkInCountView;
  private TextView densityView;
  protected ImageView nodePicture;
  protected org.threeten.bp.format.DateTimeFormatter dateFormatter;
  protected TextView picDate;
  protected ImageButton morePicButton;
  protected SharedPreferences prefs;
  private RNType rnType;
  private String nodeName;
  private GoogleApiClient apiClient;
  private String currentPhotoPath;
  private LocationRequestHelper locationRequestFactory;
  private LocationRequest locationRequest;
  private Location lastLocation;
  private Button travelPlanButton;
  private ArrayList<Geofence> geofenceRequests;
  private RouteNodeRepository nodeLookup;
  private GeofenceDao checkInStore;

  /**
   * Wrapping through DrawableCompat lets the tint apply on older platform versions; the wrapped
   * drawable must be set back on the button to be shown.
   */
  private void tintButtonRed(ImageButton btn) {
    Drawable d = btn.getDrawable();
    Drawable dd = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
    android.support.v4.graphics.drawable.DrawableCompat.setTint(dd, android.support.v4.content.ContextCompat.getColor(this, R.color.metromini_red));
    btn.setImageDrawable(dd);
  }

  private void registerNodeGeofence(String selectedNodeName) {
    RouteNode node = nodeLookup.findRouteNode(selectedNodeName);
    // A name that the repository cannot resolve is reported with a log and a toast, and no
    // geofence is registered.
    if (node != null) {
      registerGeofence(node);
    } else {
      String msg = "Unidentifed node: " + selectedNodeName;
      Log.e(TAG, msg);
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
  }

  private void registerGeofence(RouteNode routeNode) {
    Log.i(TAG, "== Registering geofence for arrival on " + routeNode.getNode().getName());
    // Returning here leaves geofenceRequests untouched, so nothing is stored or cleared for this
    // attempt.
    if (!apiClient.isConnected()) {
      Log.e(TAG, "Google API client isn't connected. Can't register geofence");
      Toast.makeText(this, "Google API client isn't connected. Please try again", Toast.LENGTH_SHORT).show();
      return;
    }
    GeofenceHolder destination = new GeofenceHolder();
    destination.setId(routeNode.getNode().getName());
    destination.setLatLng(routeNode.getNode().getLatLng());
    // Every destination gets the same fixed radius of 75; the geofence id is the node name.
    destination.setRadius(75);

    /* Add it to geofence request list */
    GeofenceHelper.addGeofence(destination, geofenceRequests);

    /* Register geofence for arrival detection with Google Play Service */
    LocationServices.GeofencingApi.addGeofences(apiClient,
            GeofenceHelper.createGeofencingRequest(geofenceRequests),
            LocationHelper.getGeofencePendingIntent(this)).setResultCallback(this);
  }

  private void submitDensityVote(Density dens) {
    // The enum's integer value is sent as a string and parsed back inside SubmitTask.
    new SubmitTask().execute(nodeName, String.valueOf(dens.getValue()));
  }

  private void takePhoto(int requestCode) {
    try {
      getPhotoDirectory();

      File photoFile = createImageFile();
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera app writes the full image into photoFile through a content URI whose authority
      // is the package name plus ".photos", which must match a FileProvider the app declares.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".photos", photoFile));
      startActivityForResult(intent, requestCode);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void storeGeofence(String arrivalGeofenceName) {
    Log.d(TAG, "Storing geofence to db with request id: " + arrivalGeofenceName);
    String extra = "";
    // Any earlier ARRIVE row with the same name is deleted first, so the table holds one arrival
    // row per destination.
    if (checkInStore.deleteByNameAndType(arrivalGeofenceName, CIType.ARRIVE.getValue())) {
      Log.i(TAG, "Deleting old geofence entry: " + arrivalGeofenceName);
    }
    LocalDateTime arrivalDatetime = LocalDateTime.now();
    String arrivalTimestamp = arrivalDatetime.format(dateFormatter);
    Log.d(TAG, "Arrival timestamp: " + arrivalTimestamp);
    // The "destination_alarm" preference defaults to true, so the extra is "ALARM" unless the user
    // switched it off; otherwise it stays an empty string.
    if (prefs.getBoolean("destination_alarm", true)) {
      extra = GeoExtra.ALARM.name();
    }
    checkInStore.insertGeofence(arrivalGeofenceName, arrivalTimestamp, CIType.ARRIVE.getValue(), extra);
  }

  /**
   * onCreate calls this after nodeName is read from the intent, so the subtitle shows the node;
   * the action bar is non-null once setSupportActionBar has run.
   */
  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.checkin));
    getSupportActionBar().setSubtitle(nodeName);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  /**
   * The travel plan needs a destination, so the button is enabled only when "travel_dest" is
   * non-empty; onResult sets that key and onResume re-checks it.
   */
  private void updateTravelPlanButton() {
    String destination = prefs.getString("travel_dest", "");
    if (!"".equals(destination)) {
      travelPlanButton.setEnabled(true);
    } else {
      travelPlanButton.setEnabled(false);
    }
  }

  private void showFullImageDialog() {
    if ((thumbnailName != null) && (!"".equals(thumbnailName))) {
      FullImageDialog dialog = FullImageDialog.newInstance("", thumbnailName);
      dialog.show(getSupportFragmentManager(), "Full Image Dialog");
    }
  }

  /**
   * Uses a "Komutta" subfolder of the app-specific external Pictures directory; the mkdir result
   * is not checked.
   */
  private File getPhotoDirectory() {
    File mediaStorage = new File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Komutta");

    if (!mediaStorage.exists()) {
      mediaStorage.mkdir();
    }
    return mediaStorage;
  }

  private File createImageFile() throws IOException {
    String imageFileName = FileNameUtil.buildFileName(nodeName);
    Log.d(TAG, "image file name: " + imageFileName);
    // createTempFile inserts random digits between prefix and suffix, so repeated shots at the
    // same node get distinct names; a prefix shorter than three characters throws
    // IllegalArgumentException.
    File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            getPhotoDirectory()      /* directory */
    );

    // The path is kept in a field because the camera's result intent is not used for it;
    // onSaveInstanceState and onRestoreInstanceState carry it across recreation while the camera
    // is open.
    currentPhotoPath = image.getAbsolutePath();
    Log.d(TAG, "Created current photo path: " + currentPhotoPath);
    return image;
  }

  private void clearAllGeofences() {
    Log.i(TAG, "Clearing all geofence");
    removeAllGeofences();
    // After the Play services registrations are dropped, stored rows of type CHECKIN are deleted
    // from the history store.
    checkInStore.deleteByType(CIType.CHECKIN);
  }

  private void removeAllGeofences() {
    PendingIntent pendingIntent = LocationHelper.getGeofencePendingIntent(this);
    // Removal is keyed by the shared pending intent, so every geofence registered with that intent
    // is removed, not just one destination.
    LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent).setResultCallback(
        new ResultCallback<Status>() {
          @Override
          public void onResult(Status result) {
            Log.i(TAG, "Success removing all geofence");
          }
        }
    );
  }

  private void openSetDestination() {
    Intent toSetDestinationIntent = new Intent(CheckInActivity.this, SetDestinationActivity.class);
    toSetDestinationIntent.putExtra("type", rnType.getValue());
    toSetDestinationIntent.putExtra("node_name", nodeName);
    // Request code 200 is matched by the destination branch in onActivityResult.
    startActivityForResult(toSetDestinationIntent, 200);
  }
  @Override
  public void onLocationChanged(Location location) {
    Log.d(TAG, "Location changed received: " + location);
    lastLocation = location;
    // Refresh type 2 is treated as one-shot: the first fix received stops further updates.
    if (locationRequestFactory.getRefreshType() == 2) {
      Log.i(TAG, "ONCE ONLY mode. Stop location update");
      stopLocationUpdates();
    }
  }

  @Override
  public void onResult(Status status) {
    Log.d(TAG, "Geofence add result status: " + status);
    if (status.isSuccess()) {
      Log.d(TAG, "Success adding geofence for Arrival");
      // On success the destination is taken from index 0, its request id is stored as an arrival
      // and saved as "travel_dest", and the button is refreshed to match.
      Geofence geofence = geofenceRequests.get(0);
      storeGeofence(geofence.getRequestId());
      geofenceRequests.clear();
      // commit writes the preference synchronously before the button state is read again.
      prefs.edit().putString("travel_dest", geofence.getRequestId()).commit();
      updateTravelPlanButton();
    } else {
      Log.e(TAG, "Fail adding geofencing for Arrival");
      geofenceRequests.clear();
      Toast.makeText(this, "Fail adding geofencing for Arrival", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Three cases: an empty link shows the "no new picture" text; a link equal to the cached one
   * only rebinds the cached date and skips reloading; a new link is cached, loaded with Picasso
   * and its date cached. Missing "picture_link" or "date" keys throw JSONException to the caller.
   */
  protected void showPictureInfo(JSONObject json) throws JSONException {
    String picLink = json.getString("picture_link");
    if (!"".equals(picLink)) {
      // onCreate resets "picture_link" to empty, so the first non-empty link after the activity is
      // created always counts as new.
      if (!prefs.getString("picture_link", "").equals(picLink)) {
        String imgUrl;
        prefs.edit().putString("picture_link", picLink).commit();
        thumbnailName = PictureLinkHelper.extractThumbnailPath(picLink);
        Log.d(TAG, "Thumbnail name: " + thumbnailName);
        imgUrl = PictureLinkHelper.toFullImageUrl(picLink);
        Log.d(TAG, "Url: " + imgUrl);
        // The full-size URL is loaded, with the station drawable as placeholder, cropped to fill
        // the ImageView.
        com.squareup.picasso.Picasso.with(this)
                .load(imgUrl)
                .placeholder(R.drawable.node_station)
                .fit()
                .centerCrop()
                .into(nodePicture);
        String picDateStr = json.getString("date");
        Log.d(TAG, "Date: " + picDateStr);
        prefs.edit().putString("picture_date", picDateStr).commit();
        TimeTextBinder.bindFormattedTime(picDateStr, dateFormatter, picDate);
        // optBoolean yields false when "more_pic_flag" is absent, which hides the history button.
        if (json.optBoolean("more_pic_flag")) {
          morePicButton.setVisibility(View.VISIBLE);
        } else {
          morePicButton.setVisibility(View.INVISIBLE);
        }
      } else {
        TimeTextBinder.bindFormattedTime(prefs.getString("picture_date", ""), dateFormatter, picDate);
      }
    } else {
      picDate.setText(getResources().getString(R.string.no_new_picture));
    }
  }

  /**
   * connect() returns before the connection exists; onConnected or onConnectionFailed is called
   * later.
   */
  protected synchronized void buildGoogleApiClient() {
    Log.d(TAG, "Build google api client");
    apiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();

    apiClient.connect();
  }

  /**
   * Needs a connected client and a built locationRequest; both callers, onConnected and onResume,
   * build the request first.
   */
  protected void startLocationUpdates() {
    Log.i(TAG, "Starting location updates");
    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
  }

  protected void stopLocationUpdates() {
    Log.i(TAG, "Stopping location updates");
    // The guard lets onPause and onDestroy call this before the client has connected, or after it
    // failed, without making a Play services call.
    if ((apiClient != null) && apiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }
  }

  @Override
  protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    super.onActivityResult(reqCode, resultCode, data);
    switch (reqCode) {
      case 200:
        if (resultCode == RESULT_OK) {
          String selectedNodeName = data.getStringExtra("selected_node_name");
          Log.d(TAG, "Selected destination node : " + selectedNodeName);
          registerNodeGeofence(selectedNodeName);
        }
        break;
      case 100:
        if (resultCode == RESULT_OK) {
          /* Go to image upload screen if image capture success */
          Intent uploadIntent = new Intent(this, UploadPhotoActivity.class);
          uploadIntent.putExtra("path", currentPhotoPath);
          uploadIntent.putExtra("node_name", nodeName);
          // Coordinates are added only when a fix exists, so UploadPhotoActivity may receive the
          // path and node name alone.
          if (lastLocation != null) {
            uploadIntent.putExtra("latitude", lastLocation.getLatitude());
            uploadIntent.putExtra("longitude", lastLocation.getLongitude());
            uploadIntent.putExtra("altitude", lastLocation.getAltitude());
          }
          startActivity(uploadIntent);
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    Density dens;

    switch(v.getId()) {
      case R.id.btnTakePic:
        takePhoto(100);
        break;

      case R.id.btnMorePic:
        intent = new Intent(this, CheckinPictureHistoryActivity.class);
        intent.putExtra("node_name", nodeName);
        startActivity(intent);
        break;

      case R.id.btnRare:
        dens = Density.RARE;
        submitDensityVote(dens);
        break;

      case R.id.btnModerate:
        dens = Density.MODERATE;
        submitDensityVote(dens);
        break;

      case R.id.btnCrowded:
        dens = Density.CROWDED;
        submitDensityVote(dens);
        break;

      case R.id.btnToVehicle:
        intent = new Intent(this, CheckInVehicleActivity.class);
        startActivity(intent);
        break;

      case R.id.imgNodeCheckInPic:
        showFullImageDialog();
        break;

      case R.id.btnCheckOut:
        // The check-out request runs in CheckOutService; its outcome arrives as a CheckOutEvent in
        // receiveCheckOut.
        Intent intentToCheckOut = new Intent(this, CheckOutService.class);
        intentToCheckOut.putExtra("node_name", nodeName);
        startService(intentToCheckOut);
        break;

      case R.id.btnTravelPlan:
        intent = new Intent(CheckInActivity.this, TravelPlanActivity.class);
        // Falls back to an empty destination, though the button is disabled while "travel_dest" is
        // empty.
        String travelDest = prefs.getString("travel_dest", "");
        intent.putExtra("travel_origin", nodeName);
        intent.putExtra("travel_dest", travelDest);
        startActivity(intent);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_checkin);
    checkInCountView = (TextView) findViewById(R.id.txtCheckInCount);
    densityView = (TextView) findViewById(R.id.txtNodeStationDensity);
    nodePicture = (ImageView) findViewById(R.id.imgNodeCheckInPic);
    picDate = (TextView) findViewById(R.id.txtPicDate);
    morePicButton = (ImageButton) findViewById(R.id.btnMorePic);
    travelPlanButton = (Button) findViewById(R.id.btnTravelPlan);
    checkInStore = DatabaseManager.getInstance(this).getHistoryDao();
    geofenceRequests = new ArrayList<>();
    nodeLookup = new RouteNodeRepository(this);
    nodeName = getIntent().getStringExtra("name");
    // A missing "type" extra is passed to RNType.toEnum as -1.
    rnType = RNType.toEnum(getIntent().getIntExtra("type", -1));
    setupToolbar();
    tintButtonRed((ImageButton) findViewById(R.id.btnTakePic));

    // prefs and locationRequestFactory are assigned after connect() is requested; onConnected uses
    // locationRequestFactory, so it relies on the connection completing after onCreate returns.
    buildGoogleApiClient();
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Clearing the cached link and date forces showPictureInfo to load the picture afresh for this
    // screen.
    prefs.edit().putString("picture_link", "").commit();
    prefs.edit().putString("picture_date", "").commit();
    // The same pattern formats arrival timestamps in storeGeofence and is passed to TimeTextBinder
    // for picture dates.
    dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    locationRequestFactory = new LocationRequestHelper();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.checkin, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Updates are removed before disconnecting because removeLocationUpdates only runs on a
    // connected client.
    stopLocationUpdates();
    apiClient.disconnect();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    Intent intent;
    // Cases that break fall through to the shared startActivity below; the others return early,
    // and unknown items are consumed without any action.
    switch(item.getItemId()) {
      case android.R.id.home:
        /* Return to Main Menu */
        ActivityUtil.startFreshActivity(this, MainMenu.class);
        return true;

      case R.id.checkin_profile_menu:
        intent = new Intent(this, CheckInProfileActivity.class);
        break;

      case R.id.checkin_set_destination_menu:
        openSetDestination();
        return true;

      case R.id.checkin_travel_map_menu:
        intent = new Intent(this, CheckInMapActivity2.class);
        break;

      case R.id.checkin_map_settings:
        intent = new Intent(this, CheckInSettingsActivity.class);
        break;

      case R.id.checkin_map_clear_geofence:
        clearAllGeofences();
        return true;

      default:
        return true;
    }
    startActivity(intent);
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering means bus events posted while paused are not delivered here; onResume
    // re-registers and requests node info again.
    stopLocationUpdates();
    BusProvider.BUS.unregister(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can restore the view hierarchy
    super.onRestoreInstanceState(savedInstanceState);
    // Restore state members from saved instance
    currentPhotoPath = savedInstanceState.getString("current_path");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // On the first resume the client is usually still connecting, so this logs an error and
    // onConnected starts the updates instead.
    if (apiClient.isConnected()) {
      locationRequest = locationRequestFactory.createLocationRequest(this);
      startLocationUpdates();
    } else {
      Log.e(TAG, "ON RESUME: Goole API client is not connected");
    }
    BusProvider.BUS.register(this);
    Intent intent = new Intent(this, NodeInfoService.class);
    intent.putExtra("node_name", nodeName);
    startService(intent);
    updateTravelPlanButton();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // Save the current photo path
    savedInstanceState.putString("current_path", currentPhotoPath);

    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);
  }

  @Subscribe
  public void receiveCheckOut(CheckOutEvent payload) {
    ServerResponse response = payload.getResponse();
    Log.d(TAG, "Check out event data from bus: " + response);
    // A successful check-out clears the "checkin_node" preference and closes the screen; a failure
    // leaves it open with an error toast.
    if (ServerResponse.Status.OK == response.getStatus()) {
      prefs.edit().putString("checkin_node", "").commit();
      finish();
    } else {
      Toast.makeText(this, "Error: " + response.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * OK with a non-empty body fills the picture, check-in count and density views; an empty body or
   * an error status shows a toast instead. A JSONException is only printed, with no toast, and any
   * views already updated keep their new values.
   */
  @Subscribe
  public void receiveNodeInfo(NodeInfoEvent payload) {
    Log.d(TAG, "Node info data from bus: " + payload.getResponse());
    ServerResponse response = payload.getResponse();
    String message;
    if (ServerResponse.Status.OK == response.getStatus()) {
      if (response.getResponse() != null && !"".equals(response.getResponse())) {
        Log.d(TAG, "Response JSON: " + response.getResponse());
        try {
          JSONObject json = new JSONObject(response.getResponse());
          showPictureInfo(json);
          String checkInCount = json.getString("checkin_count");
          // The value is discarded, but getString throws when "node_name" is absent, which skips
          // the count and density updates.
          json.getString("node_name");
          checkInCountView.setText(getString(R.string.checkin_count, checkInCount));
          // The density arrives as an integer and is shown through the enum's toString.
          Density dens = Density.toEnum(json.getInt("density"));
          densityView.setText(dens.toString());
          return;
        } catch (JSONException e) {
          e.printStackTrace();
          return;
        }
      } else {
        message = "No Message Found!";
      }
    } else {
      message = "Error: " + response.getMessage();
    }
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  @Subscribe
  public void receiveSubmit(ResponseWrapper payload) {
    ServerResponse response = payload.getResponse();
    Log.d(TAG, "Submit event data from bus: " + response);
    // After a successful vote, NodeInfoService is started again so the density view is refreshed
    // by receiveNodeInfo.
    if (ServerResponse.Status.OK == response.getStatus()) {
      Toast.makeText(this, "Your vote for density has been submitted. Density refreshed!", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(this, NodeInfoService.class);
      intent.putExtra("node_name", nodeName);
      startService(intent);
    } else {
      Toast.makeText(this, "Error: " + response.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
}
