/*
 * Shows bus shelters and stations on a Google map, works out which one the user is standing at,
 * and lets the user check in there. Location comes from the GoogleApiClient, first in onConnected
 * and then in each onLocationChanged, and is stored in lastLocation. Each new location triggers
 * refreshNodes, which redraws the markers for the current SearchMode and makes the closest node
 * within 75 the currentNode. fetchNodeInfo and onClick start services, and their answers arrive
 * later over the Otto bus in receiveNodeInfo and receiveCheckIn. The bus registration is made in
 * onResume and removed in onPause, so events are handled only while the screen is in the
 * foreground.
 */
package net.pelnonor.komutta.ui.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.event.CheckInEvent;
import net.pelnonor.komutta.bus.event.NodeInfoEvent;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.dao.GeofenceDao;
import net.pelnonor.komutta.helper.GeofenceHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.LocationRequestHelper;
import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.GeofenceHolder;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.Density;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.UciStatus;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.service.ArrivalService;
import net.pelnonor.komutta.service.CheckInService;
import net.pelnonor.komutta.service.NodeInfoService;
import net.pelnonor.komutta.util.GoogleApiHolder;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.TimeTextBinder;
import net.pelnonor.komutta2.util.CityBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for the API client, the fused location updates, the geofence
 * result, the map callbacks and the button clicks, so every registration in this class passes
 * this.
 */
public class CheckInMapActivity2 extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        LocationListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * The node the user is taken to be at. refreshNodes sets it to the nearest in-range node and
     * sets it to null when no node is in range. saveCheckinNode sets it to the node named in a
     * check-in reply. The check-in button and the info re-fetch in onResume both act on it.
     */
    protected RouteNode currentNode;
    /**
     * Default shared preferences; a successful check-in stores the node name here under
     * checkin_node.
     */
    private SharedPreferences preferences;

    /** Widgets **/
    private Button checkInButton;
    /**
     * Shown and made indeterminate by fetchNodeInfo, and hidden again when receiveNodeInfo handles
     * the reply.
     */
    private ProgressBar progressBar;
    private TextView nodeNameView;
    private TextView checkInCountView;
    private TextView densityView;
    private TextView picDateView;
    private ImageView picView;
    /**
     * Made visible only when the node info reply has more_pic_flag set.
     */
    private ImageButton morePicButton;

    private GoogleApiHolder resourceReleaser;

    /**
     * Controls which nodes get markers. NEAR_BY draws only nodes within 5000 of the last fix, and
     * ALL draws every loaded node. The nearest-node pick only ever searches among the drawn nodes.
     */
    private static enum SearchMode {
        NEAR_BY,
        ALL
    }

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Builds the LocationRequest and reports the refresh type; refresh type 2 stops updates after
     * the first fix.
     */
    private LocationRequestHelper locationSettings;

    /**
     * Source of the station route nodes; buswayNodes below supplies the shelter route nodes.
     */
    private GeofenceDao stationNodes;
    private NodeDao buswayNodes;

    private SearchMode searchMode;
    /**
     * Built once, on the first refreshNodes that runs with a ready map, with shelters first and
     * stations after them; later refreshes reuse the same list.
     */
    private List<RouteNode> routeNodes;

    /**
     * The latest fix, set in onConnected and onLocationChanged; it stays null until some fix is
     * available.
     */
    private Location lastLocation;

    /**
     * Pattern for the picture date that loadPicture passes to TimeTextBinder.
     */
    private org.threeten.bp.format.DateTimeFormatter dateFormat;

    /**
     * Thumbnail path of the last picture loaded; it is left unchanged when a reply carries an
     * empty picture_link.
     */
    protected String pictureLink;

    /** UI **/
    private GoogleMap map;

    /**
     * Either the highlight marker that showMarker adds for currentNode or the marker the user last
     * tapped. receiveNodeInfo compares its title with currentNode to decide whether to offer
     * check-in.
     */
    private Marker selectedMarker;

    /**
     * icon0 is used for shelter markers and icon1 for station markers.
     */
    private BitmapDescriptor icon0;
    private BitmapDescriptor icon1;
    /**
     * The one circle drawn around the user; drawRadius removes the previous circle before adding a
     * new one.
     */
    private Circle radiusCircle;

    private SlidingUpPanelLayout slidingPanel;
    /**
     * True while the panel is ANCHORED; back press then collapses the panel instead of
     * leaving.
     */
    private boolean panelExpanded;

    /** GEOFENCING **/
    private List<com.google.android.gms.location.Geofence> geofences;

    /**
     * The answer comes back as a NodeInfoEvent, and the progress bar stays visible until
     * receiveNodeInfo handles it.
     */
    private void fetchNodeInfo(String node) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        Intent intent = new Intent(this, NodeInfoService.class);
        // The node is passed by name under node_name. onMarkerClick passes a marker title here,
        // which works because addMarkers and showMarker title each marker with its node name.
        intent.putExtra("node_name", node);
        this.startService(intent);
    }

    /**
     * Adds one marker per node, titled with the node name and with an icon and snippet chosen by
     * type; a node of any type other than SHELTER or STATION gets no marker.
     */
    private void addMarkers(List<RouteNode> nodeList) {
        for (RouteNode node : nodeList) {
            switch (node.getType()) {
                case SHELTER:
                    map.addMarker(new MarkerOptions().position(node.getNode().getLatLng()).icon(icon0).title(node.getNode().getName()).snippet("shelter"));
                    break;

                case STATION:
                    map.addMarker(new MarkerOptions().position(node.getNode().getLatLng()).icon(icon1).title(node.getNode().getName()).snippet("station"));
                    break;
            }
        }
    }

    private void showMarker(RouteNode node) {
        // Adds a second marker with the default icon on top of the node's typed marker and opens
        // its info window at once, so the node the user is at stands out.
        String nodeType = RNType.STATION == node.getType() ? "Station" : "Shelter";

        selectedMarker = map.addMarker(new MarkerOptions().position(node.getNode().getLatLng()).title(node.getNode().getName()).snippet(nodeType));
        selectedMarker.showInfoWindow();
    }

    /**
     * An empty picture_link means there is no picture: the date view shows the no-new-picture text
     * and picView keeps its current image. Otherwise the link gives a thumbnail path, kept in
     * pictureLink, and a full URL that Picasso loads center-cropped into picView, showing the
     * station drawable until the image arrives. A missing key makes getString throw JSONException,
     * which receiveNodeInfo catches.
     */
    private void loadPicture(JSONObject obj) throws JSONException {
        String checkInPic = obj.getString("picture_link");
        Log.d("TravelMapActivity", "loading picture for : " + checkInPic);

        if (!"".equals(checkInPic)) {
            pictureLink = PictureLinkHelper.extractThumbnailPath(checkInPic);
            String picUrl = PictureLinkHelper.toFullImageUrl(checkInPic);
            Log.d("TravelMapActivity", " Url: " + picUrl);
            Picasso.with(this).load(picUrl)
                    .placeholder(R.drawable.node_station)
                    .fit()
                    .centerCrop()
                    .into(picView);

            // The date is read only when there is a picture, so a reply without a picture needs no
            // date key.
            String date = obj.getString("date");
            Log.d("TravelMapActivity", "Date: " + date);
            TimeTextBinder.bindFormattedTime(date, dateFormat, picDateView);

        } else {
            picDateView.setText(getResources().getString(R.string.no_new_picture));
        }
    }

    /**
     * Keeps a single circle: the old one is removed first, then a new circle of radius 75 metres
     * with a blue outline is drawn at the fix at zIndex 3.
     */
    private void drawRadius(Location lastLocation) {
        Log.d("TravelMapActivity", "Drawing circle radius " + lastLocation);

        if (radiusCircle != null) {
            radiusCircle.remove();
        }

        radiusCircle = map.addCircle(new CircleOptions()
                .center(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                .radius(75.0)
                .strokeWidth(3.0f)
                .strokeColor(Color.BLUE)
                .zIndex(3.0f)
                .fillColor(getResources().getColor(R.color.red_radius)));
    }

    /**
     * Scans every route node and keeps the last one whose name equals checkInNode. If names
     * repeat, a station wins over a shelter, because stations follow shelters in routeNodes.
     * commit writes the preference synchronously.
     */
    private void saveCheckinNode(String checkInNode) {
        for (RouteNode node : routeNodes) {
            if (node.getNode().getName().equals(checkInNode)) {
                currentNode = node;
            }
        }

        if (currentNode != null) {
            preferences.edit().putString("checkin_node", checkInNode).commit();
        }
    }

    /**
     * Stops with a toast if the node is null or the client is not connected. Otherwise it builds a
     * holder keyed by the node name, at the node's position with radius 75, and adds it to the
     * pending geofences list. The whole list then goes to the Geofencing API in one request with
     * the app's geofence pending intent, and onResult receives the status.
     */
    private void registerGeofence(RouteNode routeNode) {
        if (routeNode == null) {
            Log.e("TravelMapActivity", "Node is null when registering geofence!");
            Toast.makeText(this, "Fail registering Geofence because Node is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("TravelMapActivity", "== Registering geofence for Checkin on " + routeNode.getNode().getName());

        if (!googleApiClient.isConnected()) {
            Log.e("TravelMapActivity", "Google API client isn't connected. Can't register geofence");
            Toast.makeText(this, "Google API client isn't connected. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        GeofenceHolder holder = new GeofenceHolder();

        holder.setId(routeNode.getNode().getName());
        holder.setLatLng(routeNode.getNode().getLatLng());
        holder.setRadius(75);

        GeofenceHelper.addGeofence(holder, geofences);

        LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        GeofenceHelper.createGeofencingRequest(geofences),
                        LocationHelper.getGeofencePendingIntent(this)
        ).setResultCallback(this);

    }

    /**
     * Sets the toolbar from the layout as the action bar with an up arrow; onOptionsItemSelected
     * handles the arrow as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.travel));
        getSupportActionBar().setSubtitle(getString(R.string.map));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * map is assigned only in onMapReady; refreshNodes does nothing before then.
     */
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, which also sets this activity as the map's click
        // listener.
        mapFragment.getMapAsync(this);
    }

    private void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only ANCHORED counts as expanded. EXPANDED, COLLAPSED and dragging states all
                // set the flag false, so a back press in those states leaves the activity.
                panelExpanded = SlidingUpPanelLayout.PanelState.ANCHORED == newState;
            }
        });
    }

    /**
     * Blanks the name, count and density text and hides the check-in button; the picture and its
     * date are left as they are.
     */
    private void clearNodeInfo() {
        nodeNameView.setText("");
        checkInCountView.setText("");
        densityView.setText("");

        checkInButton.setVisibility(View.GONE);
    }

    /**
     * Puts the placeholder back so that a tapped marker does not show the previous node's picture
     * while its own info loads.
     */
    private void resetPicture() {
        picView.setImageResource(R.drawable.node_station);
    }

    /**
     * Provides the entry point to Google Play services.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.d("TravelMapActivity", "Build google api client");

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // connect returns at once and the outcome arrives in onConnected or onConnectionFailed. If
        // onResume runs before the connection is made it only logs, and onConnected starts the
        // location updates instead.
        googleApiClient.connect();
    }

    /**
     * Redraws the map from scratch and picks the node the user is at. map.clear removes every
     * marker and circle, including the previous highlight and radius circle. The nodes for
     * searchMode are drawn, and those within 75 of lastLocation are kept. The closest one becomes
     * currentNode and gets a highlight marker, a circle and an info fetch. With no node in range,
     * the panel is cleared, currentNode is reset and a toast is shown.
     */
    protected void refreshNodes() {
        // A fix can arrive before onMapReady; onMapReady then refreshes.
        if (map == null) {
            return;
        }
        // by default clear all marker on google maps
        map.clear();

        // The list returned by loadShelterRouteNodes must be mutable, because station nodes are appended
        // to it.
        if (routeNodes == null) {
            routeNodes = RouteNodeRepository.loadShelterRouteNodes(buswayNodes);
            routeNodes.addAll(RouteNodeRepository.loadStationRouteNodes(stationNodes));
        }

        List<RouteNode> renderedNodes;
        switch (searchMode) {
            case NEAR_BY:
                // Example: in the default NEAR_BY mode, a node 6000 from the fix gets no marker,
                // and so it can never become currentNode.
                renderedNodes = NearbyNodeHelper.filterNodesWithinRange(this, lastLocation, routeNodes, 5000);
                addMarkers(renderedNodes);
                break;
            case ALL:
                renderedNodes = routeNodes;
                addMarkers(renderedNodes);
                break;
            default:
                renderedNodes = new ArrayList<>();
        }

        // filter nodes within in range of user
        List<RouteNode> nodesWithinRange = NearbyNodeHelper.filterNodesWithinRange(
                this,
                lastLocation,
                renderedNodes,
                75
        );

        if (nodesWithinRange.size() > 0) {
            // sort by distance so the closest node comes first
            RouteNodeRepository.sortRouteNodesByDistance(nodesWithinRange);

            for (RouteNode node : nodesWithinRange) {
                Log.d("TravelMapActivity", "in range: " + node.getNode().getName() + " " + node.getNode().getDistance());
            }
            // pick the least distance
            RouteNode n = nodesWithinRange.get(0);
            if (n != null) {
                currentNode = n;

                showMarker(currentNode);
                drawRadius(lastLocation);

                // start to fetch new check in info for new node
                fetchNodeInfo(currentNode.getNode().getName());

            }

        } else {
            // if no node in range clear node information
            clearNodeInfo();

            if (selectedMarker != null) {
                selectedMarker.remove();
            }

            if (radiusCircle != null) {
                radiusCircle.remove();
            }
            // With currentNode null, a check-in button click does nothing and onResume does not
            // re-fetch info.
            currentNode = null;

            String message = "Not in range of shelters and stations";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Log.e("TravelMapActivity", message);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    @SuppressWarnings("MissingPermission")
    protected void startLocationUpdates() {
        Log.i("TravelMapActivity", "Starting location updates");

        // Needs a connected client and the locationRequest built just before in onConnected or
        // onResume; each fix is delivered to onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient,
                locationRequest,
                this
        );
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        Log.i("TravelMapActivity", "Stopping location updates");

        // the google api client may not be built or connected yet
        if (googleApiClient != null && googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient,
                    this
            );
        }
    }

    //region implement android.view.View.OnClickListener
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnCheckinCheckout:
                // Checked in (tag TRUE): open the node's check-in page; otherwise check in there.
                if (currentNode == null) {
                    break;
                }
                Intent checkInIntent;
                // receiveNodeInfo sets the tag: TRUE when the node reports CHECKED_IN, FALSE
                // otherwise. A button without a tag takes the check-in branch.
                if (Boolean.TRUE.equals(v.getTag())) {
                    checkInIntent = new Intent(this, CheckInActivity.class);
                    checkInIntent.putExtra("name", currentNode.getNode().getName());
                    // The node type is passed as the value from getValue, not as the enum
                    // constant.
                    checkInIntent.putExtra("type", currentNode.getType().getValue());
                    startActivity(checkInIntent);
                } else {
                    // The check-in runs in CheckInService; receiveCheckIn handles the CheckInEvent
                    // that carries its reply.
                    checkInIntent = new Intent(this, CheckInService.class);
                    checkInIntent.putExtra("node_name", currentNode.getNode().getName());
                    startService(checkInIntent);
                }
                break;
        }
    }
    //endregion

    //region android.support.v4.app.FragmentActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_map);

        // The DAOs must be set before any refreshNodes call, because the first refresh loads
        // routeNodes from them.
        buswayNodes = DatabaseManager.getInstance(this).getNodeDao();
        stationNodes = DatabaseManager.getInstance(this).getGeofenceDao();

        setupToolbar();
        // buildGoogleApiClient and setupMap only start asynchronous work; the callbacks they lead
        // to use the views, searchMode, dateFormat, geofences and preferences assigned further
        // down.
        buildGoogleApiClient();
        setupMap();
        setupSlidingPanel();

        checkInButton = (Button) findViewById(R.id.btnCheckinCheckout);
        progressBar = (ProgressBar) findViewById(R.id.pbCheckinMap);
        nodeNameView = (TextView) findViewById(R.id.txtNodeName2);
        checkInCountView = (TextView) findViewById(R.id.txtCheckInCount2);
        densityView = (TextView) findViewById(R.id.txtDensity2);
        picDateView = (TextView) findViewById(R.id.txtPicDate);
        picView = (ImageView) findViewById(R.id.imgMapCheckInPic);
        morePicButton = (ImageButton) findViewById(R.id.btnMorePic);

        locationSettings = new LocationRequestHelper();

        // The button stays disabled until receiveNodeInfo enables it for a node.
        checkInButton.setEnabled(false);

        icon0 = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
        icon1 = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter32);

        // NEAR_BY is the starting mode, so only nearby nodes are drawn until the user picks All
        // from the menu.
        searchMode = SearchMode.NEAR_BY;

        dateFormat = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        geofences = new ArrayList<>();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkin_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (resourceReleaser != null) {
            resourceReleaser.clearClient();
        }

        // stopLocationUpdates only removes updates while the client is connected, so it has to run
        // before disconnect. ArrivalService is stopped along with the screen.
        stopLocationUpdates();
        googleApiClient.disconnect();
        stopService(new Intent(getApplicationContext(), ArrivalService.class));
        super.onDestroy();
    }

    /**
     * Every item, known or unknown, is reported as handled by returning true. A mode switch
     * redraws at once using the existing lastLocation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.checkin_map_near_by_menu:
                searchMode = SearchMode.NEAR_BY;
                refreshNodes();
                return true;

            case R.id.checkin_map_all_menu:
                searchMode = SearchMode.ALL;
                refreshNodes();
                return true;

            case R.id.checkin_map_settings:
                startActivity(new Intent(this, CheckInSettingsActivity.class));
                return true;

            case android.R.id.home:
                // The up arrow opens MainMenu through ActivityUtil.startFreshActivity instead of
                // the default up navigation.
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                return true;

            default:
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        stopLocationUpdates();

        // After this, node-info and check-in events posted while the screen is paused are not
        // delivered to this activity.
        BusProvider.BUS.unregister(this);
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("TravelMapActivity", "Location changed received: " + location);
        // Each fix replaces lastLocation and runs a full refreshNodes, so the nearest node is
        // chosen and its info fetched again on every update.
        lastLocation = location;

        refreshNodes();

        // refresh type 2 is the "once only" mode
        if (locationSettings.getRefreshType() == 2) {
            Log.i("TravelMapActivity", "ONCE ONLY mode. Stop location update");
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.  Here, we resume receiving
        // location updates.

        if (googleApiClient.isConnected()) {
            // The request is rebuilt on each resume from whatever createLocationRequest returns at
            // that moment.
            locationRequest = locationSettings.createLocationRequest(this);
            startLocationUpdates();
        } else {
            Log.e("TravelMapActivity", "ON RESUME: Goole API client is not connected");
        }

        // The bus registration is made before fetchNodeInfo below, so the reply to that fetch has
        // a subscriber to go to.
        BusProvider.BUS.register(this);

        // Re-fetches info for the node kept from before the pause, so the panel is up to date
        // again.
        if (googleApiClient.isConnected() && currentNode != null) {
            fetchNodeInfo(currentNode.getNode().getName());
        }


    }

    @Override
    public void onBackPressed() {
        if (panelExpanded) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    //region implement GoogleApiClient.ConnectionCallbacks
    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        Log.d("TravelMapActivity", "connected to google api client");

        // Provides a simple way of getting a device's location and is well suited for
        // applications that do not require a fine-grained location and that do not need location
        // updates. Gets the best and most recent location currently available, which may be null
        // in rare cases when a location is not available.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.d("TravelMapActivity", "LatLng: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());

            // refresh the render the node along with checkin data for this node
            refreshNodes();
        }

        // start receiving location updates
        locationRequest = locationSettings.createLocationRequest(this);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.w("TravelMapActivity", "On Connection suspended " + cause);
    }
    //endregion

    //region implement GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the reference doc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.w("TravelMapActivity", "GoogleApiClient connection has failed " + result);
    }
    //endregion

    //region implement ResultCallback
    /**
     * Receiving callback after geofence registration.
     */
    @Override
    public void onResult(Status status) {
        Log.d("TravelMapActivity", "Geofence add result status: " + status);

        if (status.isSuccess()) {
            Log.d("TravelMapActivity", "Success adding geofence for " + (currentNode != null ? currentNode.getNode().getName() : null));

            // once registration is completed clear all geofences because it's successfully 
            // registered
            geofences.clear();
        }
    }
    //endregion

    //region map callbacks
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The my-location layer is optional. Without location permission, setMyLocationEnabled
        // throws SecurityException, which is logged, and the map still works.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("CheckInMapActivity2", "My location layer unavailable", e);
        }

        // The camera starts at the city default at zoom 10. The map field is set only after the
        // listeners are in place, and if a fix has already arrived the nodes are drawn now.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.defaultLocation(), 10.0f));
        googleMap.setOnMarkerClickListener(CheckInMapActivity2.this);
        googleMap.setOnMapClickListener(CheckInMapActivity2.this);
        googleMap.setOnInfoWindowClickListener(CheckInMapActivity2.this);

        this.map = googleMap;
        if (lastLocation != null) {
            refreshNodes();
        }
    }

    // map click
    @Override
    public void onMapClick(LatLng latLng) {
        // Only stops the indeterminate animation; the progress bar stays visible until
        // receiveNodeInfo hides it.
        progressBar.setIndeterminate(false);
    }

    // info window click: zoom to the marker
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
        }
    }

    // marker click
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("TravelMapActivity", "Marker clicked!");

        // Any marker can become selectedMarker, including the highlight marker from showMarker.
        // This is why receiveNodeInfo offers check-in only when the tapped marker is the current
        // node.
        selectedMarker = marker;

        // show info on marker just in case
        marker.showInfoWindow();

        resetPicture();

        // fetch data
        fetchNodeInfo(marker.getTitle());

        // true indicating that we already handle onMarkerClick and google maps
        // doesn't need to do anything
        return true;
    }
    //endregion

    //region receive event from bus
    // asynchronous method call so app must be on foreground ortherwise it doesn't work
    @Subscribe
    public void receiveCheckIn(CheckInEvent responseHolder) {
        // Expects an OK reply whose JSON has node_name. An OK reply with an empty body is ignored,
        // and a non-OK status shows its message. A JSON error is only printed.
        ServerResponse result = responseHolder.getResponse();
        Log.d("TravelMapActivity", "Check in data from bus: " + result);

        if (ServerResponse.Status.OK == result.getStatus()) {
            if (result.getResponse() != null && !"".equals(result.getResponse())) {
                Log.d("TravelMapActivity", "Response JSON: " + result.getResponse());

                try {
                    JSONObject obj = new JSONObject(result.getResponse());
                    String nodeName = obj.getString("node_name");

                    // find and save the checked in node
                    saveCheckinNode(nodeName);

                    if (currentNode != null) {
                        // register a 75 meters radius geofence around this node
                        registerGeofence(currentNode);
                    } else {
                        Toast.makeText(this, "No current node found for : " + nodeName, Toast.LENGTH_SHORT).show();
                        Log.e("TravelMapActivity", "No current node found for : " + nodeName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } else {
            Toast.makeText(this, "Error: " + result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // asynchronous method call so app must be on foreground ortherwise it doesn't work
    @Subscribe
    public void receiveNodeInfo(NodeInfoEvent responseHolder) throws JSONException {
        Log.d("TravelMapActivity", "Node info data from bus: " + responseHolder.getResponse());

        // The progress bar is hidden before any parsing, so it also goes away for an empty reply
        // or one that fails to parse.
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);

        ServerResponse result = responseHolder.getResponse();

        if (result.getResponse() != null && !"".equals(result.getResponse())) {
            Log.d("TravelMapActivity", "Response JSON: " + result.getResponse());

            try {
                JSONObject obj = new JSONObject(result.getResponse());

                String nodeName = obj.getString("node_name");
                String checkInCount = obj.getString("checkin_count");
                // density and checkin_status are integers turned into enums by toEnum;
                // checkin_count is read as a string and put into the formatted label.
                Density density = Density.toEnum(obj.getInt("density"));
                UciStatus checkinStatus = UciStatus.toEnum(obj.getInt("checkin_status"));

                nodeNameView.setText(nodeName);
                checkInCountView.setText(getString(R.string.checkin_count, checkInCount));
                densityView.setText(getString(R.string.density, density.toString()));

                if (UciStatus.CHECKED_IN == checkinStatus) {
                    checkInButton.setText(getString(R.string.view));
                    checkInButton.setVisibility(View.VISIBLE);
                    checkInButton.setEnabled(true);
                    checkInButton.setTag(Boolean.TRUE);
                } else {
                    // Example: the user is at node A and taps marker B; the title B does not equal
                    // A, so the button is hidden and tagged FALSE.
                    if (currentNode != null && selectedMarker.getTitle().equals(currentNode.getNode().getName())) {
                        // only show checkin button if node is available for current location, previously
                        // selected node marker won't contain this button
                        checkInButton.setText(getString(R.string.checkin));
                        checkInButton.setVisibility(View.VISIBLE);
                        checkInButton.setEnabled(true);

                    } else {
                        checkInButton.setVisibility(View.GONE);
                    }

                    checkInButton.setTag(Boolean.FALSE);
                }

                loadPicture(obj);

                // optBoolean gives false when the key is missing, so the button is then hidden
                // with INVISIBLE and keeps its space in the layout.
                if (Boolean.valueOf(obj.optBoolean("more_pic_flag"))) {
                    morePicButton.setVisibility(View.VISIBLE);
                } else {
                    morePicButton.setVisibility(View.INVISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    //endregion
}
