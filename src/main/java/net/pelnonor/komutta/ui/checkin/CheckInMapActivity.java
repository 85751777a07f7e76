/*
 * Shows shelter and station nodes on a map and lets the user check in at the nearest node within
 * 75 metres of the current location. Each location update runs refreshNodes, which draws markers,
 * picks the first in-range node as selectedNode, draws a radius circle and starts NodeInfoService
 * for that node. CheckInEvent, CheckOutEvent and NodeInfoEvent arrive through the Otto bus, but
 * only between onResume and onPause. A successful check-in event registers a geofence whose status
 * returns to onResult, which stores the check-in time and opens CheckInActivity. Node drawing
 * waits for mapReady, which is set in onCreate when a user name is stored, or by onDone, which
 * also posts a sign-in request.
 */
package net.pelnonor.komutta.ui.checkin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.DoneListener;
import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.event.CheckInEvent;
import net.pelnonor.komutta.bus.event.CheckOutEvent;
import net.pelnonor.komutta.bus.event.NodeInfoEvent;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.geofence.db.GeofenceDao;
import net.pelnonor.komutta.helper.GeofenceHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.LocationRequestHelper;
import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.KGeofence;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.model.enums.Density;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.UciStatus;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.service.ArrivalService;
import net.pelnonor.komutta.service.CheckInService;
import net.pelnonor.komutta.service.NodeInfoService;

import net.pelnonor.komutta.util.ClientUtil;
import net.pelnonor.komutta.util.FullImageDialog;
import net.pelnonor.komutta.util.GoogleApiHolder;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.TimeTextBinder;
import net.pelnonor.komutta2.util.CityBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the API client connection, fused location updates, geofence
 * registration status (onResult), map clicks and markers, the async map callback, and the
 * DoneListener signal that unlocks node drawing.
 */
public class CheckInMapActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, DoneListener {

    private static final String TAG = CheckInMapActivity.class.getSimpleName();

    /**
     * Passed to loadShelterRouteNodes when refreshNodes fills the node cache.
     */
    private NodeDao nodeRepository;

    /**
     * Passed to loadStationRouteNodes; the two lists are joined into allNodes.
     */
    private net.pelnonor.komutta.dao.GeofenceDao shelterRepository;

    /**
     * History DAO holding CHECKIN rows keyed by node name with a timestamp in dateFormatter's
     * pattern; it also runs the joined node query in GeofenceRefreshTask and detaches the app
     * database afterwards.
     */
    private GeofenceDao checkInDao;

    private GoogleApiClient googleApiClient;

    /**
     * Latest known location; null until getLastLocation returns one or the first update arrives,
     * and used as the centre of every distance filter in refreshNodes.
     */
    private Location lastLocation;

    private LocationRequest locationRequest;

    /**
     * Builds locationRequest on each connect and resume; its refresh type decides whether updates
     * stop after the first location.
     */
    private LocationRequestHelper locationRequestFactory;

    private GoogleMap googleMap;

    private BitmapDescriptor shelterIcon;

    private BitmapDescriptor stationIcon;

    private org.threeten.bp.format.DateTimeFormatter dateFormatter;

    /**
     * Handed to GeofenceHelper on each check-in and emptied in onResult after a successful
     * registration.
     */
    private List<Geofence> geofenceList;

    private GoogleApiHolder cleanupHelper;

    private SharedPreferences preferences;

    /**
     * The 75 m circle; removed before each redraw and when no node is in range.
     */
    private Circle radiusCircle;

    /**
     * Marker last tapped or drawn for the in-range node; its title picks the node for picture
     * history and decides whether receiveNodeInfo shows the check-in button.
     */
    private Marker selectedMarker;

    /**
     * Nearest node within 75 m, or null when none; onClick swaps it briefly and receiveCheckIn
     * replaces it with the node named by the server.
     */
    protected RouteNode selectedNode;

    /**
     * Node cache, loaded by the first refreshNodes call that passes its guard and kept for the
     * activity's lifetime.
     */
    private List<RouteNode> allNodes;

    /**
     * Thumbnail path from the last node info with a picture; null or empty makes showFullImage do
     * nothing.
     */
    protected String pictureUrl;

    private MapMode mapMode;

    /**
     * onBackPressed collapses the panel when this is set or the panel is expanded or anchored.
     */
    private boolean panelExpanded;

    /**
     * Gate for refreshNodes, so markers are only drawn once a stored user name or onDone allows
     * it.
     */
    private boolean mapReady;

    /**
     * True from onCreate until the first GeofenceRefreshTask launch, so the task starts once per
     * activity instance.
     */
    private boolean geofenceRefreshPending;

    private ImageView cameraImage;

    private SlidingUpPanelLayout slidingLayout;

    private Button checkInButton;

    private ImageButton morePicButton;

    private ProgressBar progressBar;

    private TextView nodeNameView;

    private TextView checkInCountView;

    private TextView densityView;

    private TextView picDateView;

    private ImageView mapPictureView;

    /**
     * NEAR_BY draws only nodes within 5000 m of lastLocation; ALL draws the whole cache.
     */
    private enum MapMode {
        NEAR_BY, ALL
    }

    /**
     * Every update replaces lastLocation and redraws the map; the geofence refresh below does work
     * only on the first call after onCreate, because refreshGeofence clears its pending flag.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed received: " + location);
        lastLocation = location;

        // Redraw runs before updates may be stopped, so a single-shot request still draws once.
        refreshNodes();

        // refresh type 2 asks for a single location fix only
        if (locationRequestFactory.getRefreshType() == 2) {
            Log.i(TAG, "ONCE ONLY mode. Stop location update");
            stopLocationUpdates();
        }

        refreshGeofence();
    }

    /**
     * Seeds lastLocation with the provider's last known location, which may be null, then starts
     * periodic updates.
     */
    @Override
    public void onConnected(Bundle connectionBundle) {

        Log.d(TAG, "connected to google api client");

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);


        if (lastLocation != null) {
            Log.d(TAG, "LatLng: " +lastLocation.getLatitude() + "," + lastLocation.getLongitude());
            refreshNodes();
        }

        // The request has to be assigned before startLocationUpdates passes it to the fused API.
        locationRequest = locationRequestFactory.createLocationRequest(this);
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "GoogleApiClient connection has failed " + connectionResult);
    }

    /**
     * Upserts the CHECKIN row for a node: an existing row keeps its id, name, type and extra and
     * only gets the new timestamp; a missing row is inserted with an empty extra.
     */
    private void addGeofence(String nodeName) {
        // Uses the yyyy-MM-dd HH:mm:ss pattern that registerGeofences parses back with the same
        // formatter.
        String timestamp = org.threeten.bp.LocalDateTime.now().format(dateFormatter);

        KGeofence entity = checkInDao.findByNameAndType(nodeName, CIType.CHECKIN);
        if(entity==null){
            checkInDao.insertGeofence(nodeName, timestamp, CIType.CHECKIN.getValue(), "");
        }else{
            checkInDao.updateGeofence(entity.getId(), entity.getName(), timestamp , entity.getType(), entity.getExtra());
        }
    }

    @Override
    public void onResult(Status status) {
        Log.d(TAG, "Geofence add result status: " + status);
        // The selection may have been dropped by a location update while the registration ran.
        if (status.isSuccess() && selectedNode != null) {
            String nodeName = selectedNode.getNode().getName();
            Log.d(TAG, "Success adding geofence for " + nodeName);

            addGeofence(nodeName);

            // Emptied so the next check-in hands GeofenceHelper an empty list.
            geofenceList.clear();

            goToCheckIn();
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "On Connection suspended " + i);
    }


    @Override
    public void onMapReady(GoogleMap map) {

        try {
            // The platform throws SecurityException here without location permission; catching it
            // keeps the rest of the map working.
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("CheckInMapActivity", "My location layer unavailable", e);
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), 10));

        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        map.setOnInfoWindowClickListener(this);

        // refreshNodes returns early while this is null, so calls made before the map is ready
        // draw nothing.
        googleMap = map;
        if (lastLocation != null) {
            refreshNodes();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        progressBar.setIndeterminate(false);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0F));
        }
    }

    /**
     * Raw AsyncTask whose params are, by position, a Context, a Location and a status callback;
     * the database work runs on a background thread.
     */
    private class GeofenceRefreshTask extends AsyncTask{

        private Context context;

        @Override
        protected String doInBackground(Object... params) {
            return refreshGeofences(params);
        }

        /**
         * Turns each joined row into a SHELTER route node whatever its stored type, then keeps
         * those within 5000 m of currentLocation.
         */
        private List<RouteNode> queryNearbyNodes(Location currentLocation){

            List<RouteNode> list = new ArrayList<>();

            SQLiteDatabase appDb = DatabaseManager.getInstance(context).getDataDb();

            Cursor cursor = checkInDao.queryJoinedBwNodes(appDb);

            if (cursor != null) {

                if ( cursor.moveToFirst()) {

                    do {

                        Node node = new Node();
                        node.setId(cursor.getLong(0));
                        node.setName(cursor.getString(1));

                        Location location = new Location("");
                        // Column 2 holds longitude and column 3 latitude, so the order of these
                        // two reads matters.
                        location.setLongitude(cursor.getDouble(2));
                        location.setLatitude(cursor.getDouble(3));
                        node.setLocation(location);

                        node.setDType(cursor.getInt(4));

                        Log.d("GeofenceRefreshTasks", "naive node: " + node.toString());

                        RouteNode routeNode = new RouteNode();
                        routeNode.setType(RNType.SHELTER);
                        routeNode.setNode(node);
                        list.add(routeNode);

                    } while (cursor.moveToNext());

                }

                cursor.close();
            }

            // Detached only after the cursor is closed.
            checkInDao.detachAppDb();

            return NearbyNodeHelper.filterNodesWithinRange(context, currentLocation, list, 5000);

        }

        // Reads each node's last check-in time; no geofence is registered here.
        private void registerGeofences(List<RouteNode> nearestNodes, ResultCallback<com.google.android.gms.common.api.Status> statusCallback){

            org.threeten.bp.LocalDateTime dateTime;
            Log.d("GeofenceRefreshTasks", "registering " + nearestNodes.size() + " nearest node!");

            org.threeten.bp.LocalDateTime now = org.threeten.bp.LocalDateTime.now();
            List<Geofence> listOne = new ArrayList<>();

            for (RouteNode rn : nearestNodes) {

                String nodeName = rn.getNode().getName();
                KGeofence geofence = checkInDao.findByNameAndType(nodeName, CIType.CHECKIN);
                // The joined rows include nodes stored only as an ARRIVE destination.
                if (geofence == null) {
                    continue;
                }

                // A stored timestamp that doesn't match the formatter's pattern makes parse throw
                // DateTimeParseException.
                dateTime = org.threeten.bp.LocalDateTime.parse(geofence.getTimestamp(), dateFormatter);

            }
        }

        /**
         * Unpacks params in the order refreshGeofence passes them; context must be stored in the
         * field before queryNearbyNodes reads it.
         */
        protected String refreshGeofences(Object... params) {

            context = (Context) params[0];
            Location currentLocation = (Location) params[1];
            ResultCallback<com.google.android.gms.common.api.Status> statusCallback = (ResultCallback<com.google.android.gms.common.api.Status>) params[2];

            List<RouteNode> nearestNodes = queryNearbyNodes(currentLocation);

            registerGeofences(nearestNodes, statusCallback);

            return null;
        }
    }

    /**
     * Starts the background task only when a refresh is pending and a location is known; the flag
     * is cleared right after launch, so later location updates start no more tasks.
     */
    private void refreshGeofence() {

        if ((geofenceRefreshPending) && (lastLocation != null)) {

            Log.d(TAG, "Refreshing geofence with location " + lastLocation);

            GeofenceRefreshTask task = new GeofenceRefreshTask();

            // Argument order must match the casts in refreshGeofences.
            task.execute(this, lastLocation, new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Log.d(TAG, "result status from task: " + status);
                    if (status.isSuccess()) {
                        Log.d(TAG, "Success refreshing geofence ");
                    }
                }
            });

            geofenceRefreshPending = false;
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {

        Log.d(TAG, "Marker clicked!");

        selectedMarker = marker;
        selectedMarker.showInfoWindow();

        // Resets the panel picture to the placeholder before the new node info arrives.
        resetMarkerIcon();

        fetchNodeInfo(marker.getTitle());

        return true;
    }

    /**
     * Connection is asynchronous; onConnected or onConnectionFailed follows.
     */
    protected synchronized void buildGoogleApiClient() {

        Log.d(TAG, "Build google api client");

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    @Override
    public void onDone() {

        mapReady = true;

        new CheckInPostTask().execute(new String[0]);
    }

    /**
     * Adds one marker per SHELTER or STATION node with its own icon and snippet; nodes of any
     * other type get no marker.
     */
    private void showNodeMarkers(List<RouteNode> routeNodes){

        String title;

        for (RouteNode r : routeNodes) {

            title = r.getNode().getName();

            switch (r.getType()) {

                case SHELTER:

                    googleMap.addMarker(new MarkerOptions()
                                    .position(r.getNode().getLatLng())
                                    .icon(shelterIcon)
                                    .title(title)
                                    .snippet("shelter")
                    );

                    break;
                case STATION:
                    googleMap.addMarker(new MarkerOptions()
                                    .position(r.getNode().getLatLng())
                                    .icon(stationIcon)
                                    .title(title)
                                    .snippet("station")
                    );
                    break;
            }

        }

    }


    /**
     * Redraws from scratch: clears the map, draws markers for the mode, then selects the first
     * node within 75 m. Example in NEAR_BY with nodes at 40 m, 60 m and 3 km: all three markers
     * are drawn, the 40 m and 60 m nodes are in range, and after sorting the first becomes
     * selectedNode.
     */
    protected void refreshNodes() {

        // A fix can arrive before onMapReady; onMapReady then refreshes.
        if(!mapReady || googleMap == null){
            return;
        }

        // Wipes every marker and the circle, so each call starts from an empty map.
        googleMap.clear();

        List<RouteNode> distinctRouteNodes, nearNodes;

        // The cache is filled once and reused by later calls and mode switches.
        if(allNodes==null){
            allNodes = RouteNodeRepository.loadShelterRouteNodes(nodeRepository);
            allNodes.addAll(RouteNodeRepository.loadStationRouteNodes(shelterRepository));
        }

        switch (mapMode) {
            case NEAR_BY:

                nearNodes = NearbyNodeHelper.filterNodesWithinRange(this, lastLocation, allNodes, 5000);

                showNodeMarkers(nearNodes);

                distinctRouteNodes = nearNodes;

                break;
            case ALL:
                distinctRouteNodes = allNodes;
                showNodeMarkers(allNodes);

                break;
            default:
                distinctRouteNodes = new ArrayList<>();

        }

        // Same 75 m radius that drawRadius draws.
        List<RouteNode> inRageRouteNodes = NearbyNodeHelper.filterNodesWithinRange(this, lastLocation, distinctRouteNodes, 75);

        if (inRageRouteNodes.size() > 0) {

            // The first element after sorting becomes the selection.
            RouteNodeRepository.sortRouteNodesByDistance(inRageRouteNodes);

            for(RouteNode rn:inRageRouteNodes){
                Log.d(TAG, "in range: " + rn.getNode().getName() + " " + rn.getNode().getDistance());
            }

            RouteNode mayBeSelectedNode = inRageRouteNodes.get(0);

            if(mayBeSelectedNode!=null){

                selectedNode = mayBeSelectedNode;

                // Adds a default-icon marker on top of the node's own marker and keeps it as
                // selectedMarker.
                showNodeMarker(selectedNode);

                // The circle is centred on the user, not on the node.
                drawRadius(lastLocation);

                fetchNodeInfo(selectedNode.getNode().getName());
            }

        } else {

            // No node in range: the panel, marker, circle and selection are all cleared.
            clearNodeInfo();

            if (selectedMarker != null) {
                selectedMarker.remove();
            }

            if (radiusCircle != null) {
                radiusCircle.remove();
            }

            selectedNode = null;

            Toast.makeText(this, "Not in range of shelters and stations", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Not in range of shelters and stations");
        }

    }

    /**
     * Sets the panel picture, not a map marker, back to the station placeholder.
     */
    private void resetMarkerIcon() {
        mapPictureView.setImageResource(R.drawable.node_station);
    }

    /**
     * Unregisters geofences from location services and deletes the local CHECKIN rows; removal is
     * asynchronous while the row delete runs at once.
     */
    private void clearGeofences(){
        Log.i(TAG, "Clearing all geofence");
        removeGeofences();
        checkInDao.deleteByType(CIType.CHECKIN);
    }

    private void removeGeofences(){
        // Removes the geofences tied to the pending intent from LocationHelper.
        LocationServices.GeofencingApi.removeGeofences(
                googleApiClient,

                LocationHelper.getGeofencePendingIntent(this)

        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Log.i(TAG, "Success removing all geofence");
            }
        });
    }


    /**
     * Opens CheckInActivity with the node name and type value as extras; with no selection it only
     * shows a toast.
     */
    protected void goToCheckIn(){

        if(selectedNode!=null){
            Intent intent = new Intent(this, CheckInActivity.class);
            intent.putExtra("name", selectedNode.getNode().getName());
            intent.putExtra("type", selectedNode.getType().getValue());
            startActivity(intent);
        }else{
            Toast.makeText(this, "Can't go to check in activity, you're out of range", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs a connected client and an assigned locationRequest; it is only called from onConnected
     * and from onResume after an isConnected check.
     */
    protected void startLocationUpdates() {
        Log.i(TAG, "Starting location updates");
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Replaces any earlier circle with a new 75 m one.
     */
    private void drawRadius(Location location) {

        Log.d(TAG, "Drawing circle radius " + location);

        if (radiusCircle != null) {
            radiusCircle.remove();
        }

        int radiusColor = getResources().getColor(R.color.red_radius);

        radiusCircle = googleMap.addCircle(new CircleOptions()
                .center(new LatLng(location.getLatitude(), location.getLongitude()))
                .radius(75.0)
                .strokeWidth(3.0F)
                .strokeColor(Color.BLUE)
                .zIndex(3.0F)
                .fillColor(radiusColor));


    }

    /**
     * Blanks the panel text and hides the check-in button.
     */
    private void clearNodeInfo(){
        nodeNameView.setText("");
        checkInCountView.setText("");
        densityView.setText("");
        checkInButton.setVisibility(View.GONE);
    }


    /**
     * Shows the spinner and asks NodeInfoService for the node; receiveNodeInfo hides the spinner
     * when the NodeInfoEvent arrives.
     */
    private void fetchNodeInfo(String nodeName){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        Intent intent = new Intent(this, NodeInfoService.class);
        intent.putExtra("node_name", nodeName);
        startService(intent);
    }


    /**
     * Network call runs on a background thread; the result comes back on the main thread in
     * onPostExecute.
     */
    private class CheckInPostTask extends AsyncTask {

        // Registers the signed-in user with the server, which then takes the user's check-ins.
        protected ServerResponse postCheckIn(String... params) {
            // Without an ID token a failure response is returned and no request is sent.
            String idToken = ClientUtil.awaitIdToken();
            if (idToken == null) {
                return ClientUtil.failure("Please sign in first");
            }
            SignInReq request = new SignInReq();
            request.setFirebaseIdToken(idToken);
            return ClientUtil.execute(RetrofitHelper.INSTANCE.getService().signIn(request));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postCheckIn((String[]) params);
        }


        /**
         * OK redraws the nodes; any other status shows the server message in a toast.
         */
        protected void onPostResult(ServerResponse response){

            Log.d(TAG, "POST Execute: ");

            if(ServerResponse.Status.OK == response.getStatus()){
                refreshNodes();
            }else{
                Toast.makeText(CheckInMapActivity.this, "Error: "+response.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            onPostResult((ServerResponse)result);
        }


    }


    /**
     * Back first collapses an open panel; only a collapsed panel lets the activity close.
     */
    @Override
    public void onBackPressed() {

        SlidingUpPanelLayout.PanelState state = slidingLayout.getPanelState();
        if(panelExpanded || state == SlidingUpPanelLayout.PanelState.EXPANDED
                || state == SlidingUpPanelLayout.PanelState.ANCHORED){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnCheckinCheckout:

                // The tag is true when receiveNodeInfo saw CHECKED_IN and false otherwise; the
                // button stays disabled from onCreate until receiveNodeInfo sets both the tag and
                // enabled state.
                boolean isCheckIn = (Boolean) checkInButton.getTag();

                if(isCheckIn){
                    // Opens the node whose info is shown, then restores the range selection.
                    RouteNode previousNode = selectedNode;
                    selectedNode = null;
                    // With no cached node matching the shown name, selectedNode stays null and
                    // goToCheckIn shows the out-of-range toast.
                    selectNode(nodeNameView.getText().toString());
                    goToCheckIn();
                    selectedNode = previousNode;
                } else{

                    // Tag false: starts CheckInService for the in-range node.
                    if(selectedNode!=null){
                        Intent intent = new Intent(this, CheckInService.class);
                        intent.putExtra("node_name", selectedNode.getNode().getName());
                        startService(intent);
                    }else {
                        Log.e(TAG, "Check in node is null!");
                    }

                }

                break;

            case R.id.imgMapCheckInPic:

                showFullImage();

                break;
            case R.id.btnMorePic:

                // Picture history is keyed by the current marker's title.
                if(selectedMarker!=null){
                    Intent intent = new Intent(this, CheckinPictureHistoryActivity.class);
                    intent.putExtra("node_name", selectedMarker.getTitle());
                    startActivity(intent);
                }
                break;

        }

    }

    private void showFullImage() {

        // Null or empty pictureUrl means no picture was loaded, so no dialog opens.
        if(pictureUrl == null || "".equals(pictureUrl)){
            return;
        }

        FullImageDialog dialog = FullImageDialog.newInstance("",pictureUrl);
        dialog.show(getSupportFragmentManager(),"Full Image Dialog");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_map);

        nodeRepository = DatabaseManager.getInstance(this).getNodeDao();
        shelterRepository = DatabaseManager.getInstance(this).getGeofenceDao();
        // The history DAO backs check-in records and the geofence node query.
        checkInDao = DatabaseManager.getInstance(this).getHistoryDao();

        setupToolbar();

        buildGoogleApiClient();

        setupMap();

        findViews();

        checkInButton = (Button) findViewById(R.id.btnCheckinCheckout);
        progressBar = (ProgressBar) findViewById(R.id.pbCheckinMap);
        nodeNameView = (TextView) findViewById(R.id.txtNodeName2);
        checkInCountView = (TextView) findViewById(R.id.txtCheckInCount2);
        densityView = (TextView) findViewById(R.id.txtDensity2);
        picDateView = (TextView) findViewById(R.id.txtPicDate);
        mapPictureView = (ImageView) findViewById(R.id.imgMapCheckInPic);
        morePicButton = (ImageButton) findViewById(R.id.btnMorePic);

        locationRequestFactory = new LocationRequestHelper();

        // Kept disabled until receiveNodeInfo enables it.
        checkInButton.setEnabled(false);

        shelterIcon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
        stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter32);

        mapMode = MapMode.NEAR_BY;

        // One pattern shared by addGeofence, registerGeofences and TimeTextBinder.
        dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        geofenceList = new ArrayList<>();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored user name lets nodes draw at once; otherwise drawing waits for onDone.
        if (net.pelnonor.komutta.util.ClientUtil.hasUserName(this)) {
            mapReady = true;
        }

        geofenceRefreshPending = true;
    }


    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(getString(R.string.map));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * onMapReady fires once the fragment's map is available.
     */
    private void setupMap(){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Also tints the camera icon with the primary dark colour.
     */
    private void findViews(){
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        cameraImage = (ImageView) findViewById(R.id.imgCamera);

        //CameraImage color
        Drawable cameraDrawable = cameraImage.getDrawable();
        DrawableCompat.setTint(cameraDrawable,
                ContextCompat.getColor(getApplicationContext(),R.color.primary_dark));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.checkin_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        if(cleanupHelper!=null){
            cleanupHelper.clearClient();
        }

        stopLocationUpdates();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        stopService(new Intent(getApplicationContext(), ArrivalService.class));

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case R.id.checkin_map_near_by_menu:
                mapMode = MapMode.NEAR_BY;
                refreshNodes();
                break;
            case R.id.checkin_map_all_menu:
                mapMode = MapMode.ALL;
                refreshNodes();
                break;
            case R.id.checkin_map_clear_geofence:
                clearGeofences();
                break;
            case android.R.id.home:

                // Returns to the main menu through ActivityUtil.startFreshActivity.
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;


            case R.id.checkin_map_settings:

                startActivity(new Intent(this,CheckInSettingsActivity.class));
                break;
        }

        return true;
    }



    @Override
    protected void onPause() {

        super.onPause();

        stopLocationUpdates();

        BusProvider.BUS.unregister(this);
    }



    @Override
    public void onResume() {
        super.onResume();

        if (googleApiClient.isConnected()) {
            locationRequest = locationRequestFactory.createLocationRequest(this);
            startLocationUpdates();
        } else{
            Log.e(TAG,"ON RESUME: Goole API client is not connected");
        }

        BusProvider.BUS.register(this);

        if(googleApiClient.isConnected()){

            if(selectedNode!=null){
                fetchNodeInfo(selectedNode.getNode().getName());
            }

        }
    }


    /**
     * Does nothing while the client is null or disconnected.
     */
    protected void stopLocationUpdates() {
        Log.i(TAG, "Stopping location updates");
        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Linear scan of the cache; with duplicate names the last match wins, and with no match or no
     * cache selectedNode keeps its previous value.
     */
    private void selectNode(String nodeName){

        for(RouteNode rn: allNodes == null ? new ArrayList<RouteNode>() : allNodes){
            if(rn.getNode().getName().equals(nodeName)){
                selectedNode = rn;
            }
        }

        RouteNode node = selectedNode;
    }

    @Subscribe
    public void receiveCheckIn(CheckInEvent event){

        ServerResponse response = event.getResponse();
        Log.d(TAG, "Check in data from bus: " + response);

        if( ServerResponse.Status.OK == response.getStatus() ){

            // A null or empty body is ignored without any message.
            if(response.getResponse() != null && !"".equals(response.getResponse())){

                Log.d(TAG, "Response JSON: " + response.getResponse());

                try {

                    JSONObject jsonObject = new JSONObject(response.getResponse());

                    String nodeName = jsonObject.getString("node_name");

                    selectNode(nodeName);

                    if(selectedNode!=null){
                        // the result is delivered to onResult
                        GeofenceHelper.registerGeofence(
                                this,
                                googleApiClient,
                                geofenceList,
                                selectedNode,
                                this);
                    }else{
                        Toast.makeText(this, "No current node found for : "+nodeName, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "No current node found for : "+nodeName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }else{
            Toast.makeText(this, "Error: "+response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void receiveCheckOut(CheckOutEvent event){

        ServerResponse response = event.getResponse();
        Log.d(TAG, "Response data from bus: "+response);

        if( ServerResponse.Status.OK == response.getStatus() ){

            if(response.getResponse() != null && !"".equals(response.getResponse())){

                Log.d(TAG, "Response JSON: " + response.getResponse());

                try {

                    JSONObject jsonObject = new JSONObject(response.getResponse());

                    String nodeName = jsonObject.getString("node_name");

                    fetchNodeInfo(nodeName);

                    Toast.makeText(this, "Checking out from : "+nodeName, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }else{
            Toast.makeText(this, "Error: "+response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void receiveNodeInfo(NodeInfoEvent event) throws JSONException {

        Log.d(TAG, "Node info data from bus: " + event.getResponse());

        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);

        ServerResponse response = event.getResponse();

        if(response.getResponse() != null && !"".equals(response.getResponse())){

            Log.d(TAG, "Response JSON: " + response.getResponse());

            try {

                JSONObject jsonObject = new JSONObject(response.getResponse());

                String nodeName = jsonObject.getString("node_name");
                String checkInCount = jsonObject.getString("checkin_count");
                // density and checkin_status are integers mapped through each enum's toEnum.
                Density density = Density.toEnum(jsonObject.getInt("density"));
                UciStatus uciStatus = UciStatus.toEnum(jsonObject.getInt("checkin_status"));

                nodeNameView.setText(nodeName);
                checkInCountView.setText(getString(R.string.checkin_count, checkInCount));
                densityView.setText(getString(R.string.density, density.toString()));

                // Checked in: the button reads "view" and, with tag true, onClick opens
                // CheckInActivity.
                if(UciStatus.CHECKED_IN==uciStatus){
                    checkInButton.setText(getString(R.string.view));
                    checkInButton.setVisibility(View.VISIBLE);
                    checkInButton.setEnabled(true);
                    checkInButton.setTag(true);
                }else{

                    // Check-in is offered only when the shown marker is the in-range node; tapping
                    // a marker 2 km away gives a different title, so the button is hidden and
                    // tagged false.
                    if(selectedNode!=null && selectedMarker.getTitle().equals(selectedNode.getNode().getName())){
                        checkInButton.setText(getString(R.string.checkin));
                        checkInButton.setVisibility(View.VISIBLE);
                        checkInButton.setEnabled(true);
                    }else{
                        checkInButton.setVisibility(View.GONE);
                    }

                    checkInButton.setTag(false);
                }

                // A missing picture_link makes loadPicture throw into the catch below, so
                // more_pic_flag is then not applied.
                loadPicture(jsonObject);

                // optBoolean yields false when the key is missing.
                boolean morePicFlag = jsonObject.optBoolean("more_pic_flag");

                if(morePicFlag){
                    morePicButton.setVisibility(View.VISIBLE);
                } else{
                    morePicButton.setVisibility(View.INVISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Adds a default-icon marker titled with the node name, stores it as selectedMarker and opens
     * its info window.
     */
    private void showNodeMarker(RouteNode routeNode) {

        String type = "Shelter";

        if(RNType.STATION == routeNode.getType()){
            type = "Station";
        }

        selectedMarker = googleMap.addMarker(new MarkerOptions()
                        .position(routeNode.getNode().getLatLng())
                        .title(routeNode.getNode().getName())
                        .snippet(type)
        );

        selectedMarker.showInfoWindow();
    }

    /**
     * An empty link hides the camera icon and shows the no-new-picture text; otherwise the full
     * image loads into the panel and the date is shown.
     */
    private void loadPicture(JSONObject jsonObject) throws JSONException {

        String pictureLink = jsonObject.getString("picture_link");
        Log.d(TAG, "loading picture for : " + pictureLink);


        if(!"".equals(pictureLink)){

            cameraImage.setVisibility(View.VISIBLE);

            // The full-image dialog uses this thumbnail path, while the panel below loads the full
            // URL.
            pictureUrl = PictureLinkHelper.extractThumbnailPath(pictureLink);

            String fullPictureUrl = PictureLinkHelper.toFullImageUrl(pictureLink);

            Log.d(TAG, " Url: " +fullPictureUrl);

            Picasso.with(this)
                    .load(fullPictureUrl)
                    .placeholder(R.drawable.node_station)
                    .fit()
                    .centerCrop()
                    .into(mapPictureView);

            String dateTime = jsonObject.getString("date");
            Log.d(TAG, "Date: " + dateTime);

            // Parses the date with the shared formatter and writes it into picDateView.
            TimeTextBinder.bindFormattedTime(dateTime, dateFormatter, picDateView);

        }else{

            cameraImage.setVisibility(View.INVISIBLE);
            picDateView.setText(getResources().getString(R.string.no_new_picture));

        }

    }


}
