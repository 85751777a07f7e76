/*
 * Shows one angkot route on a Google map, chosen by the vehicle_name and vehicle_no intent extras,
 * and can focus the node named by selected_node. onCreate wires the DAOs and views, starts
 * connecting a GoogleApiClient and asks the map fragment for its map. Two callbacks then arrive
 * independently. onMapReady draws the route and focuses the node. onConnected stores the last
 * known location and requests updates, which stop after the first fix. Since the route is drawn
 * with whatever lastLocation holds when the map becomes ready, it may be drawn with null if the
 * client has not connected by then.
 */
package net.pelnonor.komutta.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.dialog.SearchDialog;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.helper.AngkotRouteHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.angkot.map.AngkotRouteDrawer;
import net.pelnonor.komutta2.util.CityBounds;

public class AngkotMapActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, SearchDialog.SearchListener {

    private static final String TAG = "AngkotMapActivity";

    /**
     * Built and connected in onCreate and disconnected in onDestroy. onResume and
     * stopLocationUpdates check isConnected because connecting finishes asynchronously.
     */
    private GoogleApiClient googleApiClient;
    private GoogleMap map;
    /**
     * Null until onConnected finds a last known location or onLocationChanged delivers a fix; only
     * showRouteWithNodes reads it, so later fixes do not move an already drawn route.
     */
    private Location lastLocation;
    /**
     * Set by onMarkerClick and cleared by onMapClick; it only decides whether a map click should
     * hide the panel.
     */
    private Marker selectedMarker;

    // Location updates intervals
    private LocationRequest locationRequest;
    /**
     * Hidden in setupSlidingPanel, and this class only ever sets it to HIDDEN.
     */
    private SlidingUpPanelLayout slidingPanel;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Every camera move here uses the current value, so after an info-window toggle a search
     * result also opens at SIZE_LARGE.
     */
    private int zoom = SizeConstants.SIZE_SMALL;
    /**
     * True exactly when zoom was last set to SIZE_LARGE; both start in the zoomed-out state.
     */
    private boolean isZoomedIn;
    /**
     * Looks nodes up by exact name for the intent-selected node, for search queries and for
     * building search suggestions.
     */
    private AngkotNodeDao nodeDao;
    /**
     * Keyed by marker id; a node's marker is the one titled with Node.getName(). Stays null until the map is ready
     * and the route has been drawn.
     */
    private Map<String, Marker> markersByName;
    /**
     * Created on the first search and reused afterwards, so its suggestion list is fixed at that
     * moment.
     */
    private SearchDialog searchDialog;
    private AngkotTrayekDao trayekDao;
    private AngkotRouteDao routeDao;

    /**
     * Set at the end of onCreate; onDestroy subtracts it to get the time spent on this screen.
     */
    private long startTime;
    private FirebaseAnalytics analytics;

    /**
     * Called once, from onMapReady, after map listeners are set. It replaces markersByName with
     * the drawer's result before the scan below reads it.
     */
    private void showRouteWithNodes(GoogleMap map) {

        String title = getIntent().getStringExtra("vehicle_name");
        String vehicleNo = getIntent().getStringExtra("vehicle_no");
        String nodeName = getIntent().getStringExtra("selected_node");

        AngkotRouteWithNodes angkotTrayek = AngkotRouteHelper.buildRoute(trayekDao, routeDao, title, vehicleNo);
        Log.d(TAG, "Route with nodes size: " + angkotTrayek.getMain().size());
        markersByName = AngkotRouteDrawer.drawRouteAtLocation(map, angkotTrayek, lastLocation);
        // When no node matches, the camera stays at the city centre that onMapReady moved it to.
        Node node = nodeDao.getNodeByName(nodeName);
        if (node != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoom));
            String nodeTitle = node.getName();
            // The loop does not break, so if several markers share the node's title the last one
            // met in the map's iteration order is chosen.
            Marker marker = null; for (Marker m : markersByName.values()) if (nodeTitle.equals(m.getTitle())) marker = m;
            Log.d(TAG, "Marker title: " + nodeTitle);
            // A node that exists but is not on the drawn route has no marker; the camera still
            // moves to it without an info window.
            if (marker != null) marker.showInfoWindow();
        }
    }

    /**
     * Must run after setContentView, since the toolbar comes from that layout, and
     * getSupportActionBar only returns it after setSupportActionBar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.menu_map));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }


    /**
     * The filter button stays hidden on this screen, so onClick's filter case is not reached from
     * it.
     */
    private void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        titleText = (TextView) findViewById(R.id.txtSlidingTitle);
        subtitleText = (TextView) findViewById(R.id.txtSlidingText);
        ImageButton filterButton = (ImageButton) findViewById(R.id.btnFilter);
        filterButton.setVisibility(View.GONE);
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    /**
     * The map arrives later through onMapReady, which is why map stays null until then and the
     * search and info-window handlers check it.
     */
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * On the first call, suggestions are built from every angkot route node's name in repository
     * order. Repeated names stay repeated, and 400 is only an initial capacity, not a limit.
     */
    private void showSearchDialog() {
        if (searchDialog == null) {
            List<String> suggestions = new ArrayList<>(400);
            List<RouteNode> routeNodes = RouteNodeRepository.loadAngkotRouteNodes(nodeDao);
            for (RouteNode routeNode : routeNodes) {
                suggestions.add(routeNode.getNode().getName());
            }
            searchDialog = SearchDialog.newInstance("Search", "Station");
            searchDialog.setSuggestions(suggestions);
            searchDialog.setListener(this);
        }

        searchDialog.show(getSupportFragmentManager(), "search dialog");
    }


    @Override
    public void onLocationChanged(Location location) {
        // One fix is enough: it replaces lastLocation and unsubscribes at once. onResume
        // subscribes again, so each return to the screen can bring one more fix.
        Log.d(TAG, "Location changed received: " + location);
        this.lastLocation = location;
        stopLocationUpdates(); // Only need location once
    }

    /**
     * getLastLocation can return null, for example when the device has no recent fix.
     * locationRequest must be assigned before startLocationUpdates, which passes it to the fused
     * provider.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "connected to google api client");
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.d(TAG, "LatLng: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
        }
        Log.d(TAG, "Starting location updates");
        locationRequest = LocationHelper.createLocationRequest();
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; lastLocation then stays null and the route is drawn without a location.
        Log.w(TAG, "GoogleApiClient connection has failed " + result);
    }

    /**
     * setMyLocationEnabled throws SecurityException without location permission; catching it keeps
     * the map usable without the blue dot. The camera starts at the city centre, and map is stored
     * before drawing so later handlers can use it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("AngkotMapActivity", "My location layer unavailable", e);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), zoom));
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        this.map = googleMap;
        Log.d(TAG, "Showing angkot map");
        showRouteWithNodes(map);
    }

    // Hides the sliding panel and clears the selected marker
    @Override
    public void onMapClick(LatLng latLng) {
        // A map click with nothing selected does nothing, so the panel is only hidden after a
        // marker was clicked.
        if (selectedMarker != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            selectedMarker = null;
        }
    }

    // Toggles the zoom level and animates to the marker
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            // Set zoom level based on current state. zoom in <=> zoom out
            zoom = isZoomedIn ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            // Example: on the first click isZoomedIn is false, so zoom becomes SIZE_LARGE and
            // isZoomedIn true. The second click returns to SIZE_SMALL.
            isZoomedIn = !isZoomedIn;
            // Animate to the selected location
            LatLng latLng = marker.getPosition();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "On Connection suspended " + cause);
    }


    // Shows the marker's info window and remembers it as the selected marker
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG, "Marker clicked!");
        marker.showInfoWindow();
        selectedMarker = marker;
        // Returning true consumes the click, so the map skips its default camera move and info
        // window; the info window is shown explicitly above instead.
        return true;
    }

    /**
     * connect() returns immediately; the result comes later as onConnected or onConnectionFailed
     * on this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Needs locationRequest, which only onConnected assigns. onResume calls this only when the
     * client is connected.
     */
    protected void startLocationUpdates() {
        // This activity is the listener, so fixes arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, this.locationRequest, this);
    }

    /**
     * Called from onPause, onLocationChanged and after any fix. The connection check lets it run
     * before the client connects or after it disconnects without touching the fused API.
     */
    protected void stopLocationUpdates() {
        Log.i(TAG, "Stopping location updates");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Other view ids are ignored.
        switch (view.getId()) {
            case R.id.btnFilter:
                onFilterClicked();
                break;
        }
    }


    /**
     * setContentView must come before the view lookups. The DAOs are fetched before setupMap
     * because onMapReady draws from them, and the client is built here so onResume and onDestroy
     * always find it non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        trayekDao = DatabaseManager.getInstance(this).getAngkotTrayekDao();
        routeDao = DatabaseManager.getInstance(this).getAngkotRouteDao();
        nodeDao = DatabaseManager.getInstance(this).getAngkotNodeDao();
        setupToolbar();
        buildGoogleApiClient();
        setupSlidingPanel();
        setupMap();
        setupAds();
        startTime = System.currentTimeMillis();
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
    }

    private void onFilterClicked() {
        // Not supported
    }


    /**
     * The inflated menu supplies the search_menu item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.angkot_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Example: startTime 1,000 ms and endTime 62,500 ms give 61,500 ms, which toSeconds truncates
     * to 61 before logging. The client is disconnected before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        long endTime = System.currentTimeMillis();
        long mapDuration = endTime - startTime;
        long secs = TimeUnit.MILLISECONDS.toSeconds(mapDuration);
        FirebaseEventLogger.logMapDuration(AngkotMapActivity.class.getSimpleName(), secs, analytics);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * The query must equal a node name exactly. A search before the map is ready finds map null
     * and does nothing, and the marker scan is skipped while markersByName is still null.
     */
    @Override
    public void onQuerySubmitted(String text) {
        Log.d(TAG, "Searching " + text);
        Node node = nodeDao.getNodeByName(text);
        if (node != null && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoom));
            if (markersByName != null) {
                Marker marker = null; for (Marker m : markersByName.values()) if (node.getName().equals(m.getTitle())) marker = m;
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Home restarts MainMenu through ActivityUtil rather than simply finishing. Returning true
     * marks every item as handled, including ids not listed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
            case R.id.search_menu:
                showSearchDialog();
                break;
        }
        return true;
    }

    /**
     * Pairs with onResume so location updates run only while the screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates(); // stop location updates when Activity is no longer active
    }

    /**
     * Before the first connection isConnected is false, and onConnected starts the updates
     * instead; locationRequest is already set whenever this branch runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient.isConnected()) {
            startLocationUpdates(); // start location updates when Activity is active
        }
    }

}
