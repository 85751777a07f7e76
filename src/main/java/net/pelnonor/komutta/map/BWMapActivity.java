/*
 * Shows busway corridors and shelters on a Google map, choosing what to draw from intent extras
 * once the map is ready. Type 10 draws one corridor with its reverse. Otherwise a shelters list
 * draws just those search results, and without one a single corridor's markers or, if no corridor
 * matches, all corridors are drawn. Whichever path runs replaces markersByName, which shelter
 * selection and search then use to open a marker's info window by node name. A filter dialog
 * redraws all checked corridors. The sliding panel's state makes Back collapse it before leaving.
 * A GoogleApiClient supplies the location used when drawing.
 */
package net.pelnonor.komutta.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.dialog.SearchDialog;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.BWResultValues;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.FullImageDialog;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.draw.BusRouteDrawer;
import net.pelnonor.komutta2.util.CameraUtil;
import net.pelnonor.komutta2.util.CityBounds;

public class BWMapActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, SearchDialog.SearchListener {
    private TextView picDateText;

    private org.threeten.bp.format.DateTimeFormatter dateFormatter;

    private GoogleMap map;
    /**
     * Built and connected in onCreate and disconnected in onDestroy; connecting is asynchronous,
     * so onResume and stopLocationUpdates check isConnected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Null until onConnected or the first fix sets it. It is read only when drawing or filtering,
     * so drawings made before a fix get null.
     */
    private Location lastLocation;
    /**
     * Set by onMarkerClick and cleared by onMapClick; its only use is to decide whether a map
     * click hides the panel.
     */
    private Marker selectedMarker;
    private LocationRequest locationRequest;   // Location updates intervals
    private SlidingUpPanelLayout slidingPanel;
    private TextView titleText;
    private TextView subtitleText;
    private ImageButton filterButton;
    /**
     * Shared by every camera move here, so after the info-window toggle, selected shelters and
     * search results also open at the toggled level.
     */
    private int zoom = SizeConstants.SIZE_SMALL;
    /**
     * True exactly when zoom was last set to SIZE_LARGE.
     */
    private boolean isZoomedIn;

    private CorridorDao corridorDao;
    private NodeDao nodeDao;
    private RouteDao routeDao;
    /**
     * Built on first use and reused, so the checks a user made survive between openings.
     */
    private AlertDialog filterDialog;
    /**
     * Loaded on the first filter apply and cached, so later filters only re-filter and redraw.
     */
    private Map<String, CorridorWithNodes> corridorsByName;
    /**
     * Parallel to corridorChecked: index i of both describes the same corridor, in getAllCorridors
     * order.
     */
    protected String[] corridorNames;
    /**
     * All true when the dialog is built. The dialog writes each toggle into it immediately,
     * including toggles later cancelled, so those still count at the next OK.
     */
    protected boolean[] corridorChecked;

    /**
     * Its drawable is tinted primary_dark in setupSlidingPanel.
     */
    protected ImageView cameraImage;
    protected ImageView nodePicImage;

    //SEARCH related
    private SearchDialog searchDialog;
    /**
     * Maps a node name to its marker; each drawing path replaces the whole map. It is null until
     * the map is ready.
     */
    private HashMap<String, Marker> markersByName;
    /**
     * Kept current by the panel listener; onBackPressed collapses the panel while this is true.
     */
    private boolean panelExpanded;
    /**
     * Filled only in shelter-list mode; elsewhere it stays null and the search dialog gets no
     * suggestions.
     */
    private List<String> searchNames;
    /**
     * -1 when the intent has no type extra.
     */
    private int mapType;
    /**
     * Non-null only when the intent carried a shelters list; onMarkerClick uses it to keep the
     * filter button hidden in that mode.
     */
    private ArrayList<BWResultValues> shelters;
    /**
     * showFullPicture only opens the dialog when this is neither null nor empty.
     */
    protected String pictureUrl;
    private long startTime;
    private FirebaseAnalytics analytics;

    /**
     * @param selectedShelter A shelter name to show
     */
    private void showSelectedShelter(GoogleMap map, String selectedShelter) {
        // Callers draw first, because the marker lookup below needs markersByName filled. A name
        // with no node leaves the camera where it was.
        Node node = nodeDao.findByName(selectedShelter);
        if (node != null) {
            LatLng latLng = node.getLatLng();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            String title = node.getName();
            Marker marker = markersByName.get(title);
            Log.d("BWMapActivity", "Marker title: " + title);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Example: type 10 draws one corridor. With no type extra (-1) and a shelters list, it hides
     * the filter button and draws those shelters. With no type extra and no list, it falls back to
     * the corridor_id extra.
     */
    private void showMapForType(GoogleMap map) {
        Intent intent = getIntent();
        mapType = intent.getIntExtra("type", -1);
        Log.d("BWMapActivity", "Map type: " + mapType);
        if (mapType == 10) {
            showCorridor(map);
        } else {
            shelters = intent.getParcelableArrayListExtra("shelters");
            if (shelters == null) {
                showCorridorFromIntent(map);
            } else {
                Log.d("BWMapActivity", "SHELTER LIST " + shelters.size());
                filterButton.setVisibility(View.GONE);
                showShelters(map);
            }
        }
    }


    /**
     * The subtitle comes from the sub_title extra and is shown even when that extra is absent.
     */
    private void setupToolbar(String subtitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.menu_map));
        actionBar.setSubtitle(subtitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * corridor_id defaults to 0 here when absent. The corridor is drawn together with its reverse
     * before any marker lookup.
     */
    private void showCorridor(GoogleMap map) {
        long corridorId = getIntent().getLongExtra("corridor_id", 0);
        Corridor corridor = corridorDao.findCorridor(corridorId);
        markersByName = BusRouteDrawer.drawCorridor(map, CorridorHelper.buildCorridorWithReverse(corridor, routeDao));
        String selectedShelter = getIntent().getStringExtra("selected_shelter");
        // With no shelter named, the camera is handed to CameraUtil with the user's location, the
        // default city bounds and the current zoom.
        if (selectedShelter == null || "".equals(selectedShelter)) {
            CameraUtil.animateToLocationIfInBounds(map, lastLocation, CityBounds.MapDefaults.getDefaultBounds(), zoom);
        } else {
            showSelectedShelter(map, selectedShelter);
        }
    }

    /**
     * corridor_id defaults to -1 here. A found corridor is drawn as markers only, through
     * drawCorridorMarkers, and the selected_shelter extra is then focused.
     */
    private void showCorridorFromIntent(GoogleMap map) {
        long corridorId = getIntent().getLongExtra("corridor_id", -1);
        Corridor corridor = corridorDao.findCorridor(corridorId);
        // Opened with no known corridor (as from the search screen's map menu), it shows them all.
        if (corridor == null) { markersByName = BusRouteDrawer.drawAllCorridors(map, CorridorHelper.getCorridorsWithNodes(corridorDao, routeDao), lastLocation); return; }
        CorridorWithNodes corridorWithNodes = CorridorHelper.buildCorridorWithNodes(corridor, routeDao);
        markersByName = BusRouteDrawer.drawCorridorMarkers(map, corridorWithNodes);
        String selectedShelter = getIntent().getStringExtra("selected_shelter");
        showSelectedShelter(map, selectedShelter);
    }


    /**
     * The search results are turned into one corridor-shaped result so the same marker drawer can
     * show them. Their names, in route order, become the search suggestions; 100 is only an
     * initial capacity. This path reads the selectedShelter extra.
     */
    private void showShelters(GoogleMap map) {
        CorridorWithNodes corridor = CorridorHelper.buildSearchResult(nodeDao, routeDao, shelters);
        markersByName = BusRouteDrawer.drawCorridorMarkers(map, corridor);
        searchNames = new ArrayList<>(100);
        for (RouteNode routeNode : corridor.getMain()) {
            searchNames.add(routeNode.getNode().getName());
        }
        String selectedShelter = getIntent().getStringExtra("selectedShelter");
        showSelectedShelter(map, selectedShelter);
    }

    /**
     * The state listener is registered before the panel is first set, so panelExpanded follows
     * every later state change.
     */
    private void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                    SlidingUpPanelLayout.PanelState newState) {
                // panelExpanded holds whether the panel is anchored or expanded now. onBackPressed
                // reads it to collapse the panel instead of leaving the screen.
                panelExpanded = SlidingUpPanelLayout.PanelState.ANCHORED == newState
                        || SlidingUpPanelLayout.PanelState.EXPANDED == newState;
            }
        });

        // The panel starts hidden, and onMapClick hides it again.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        titleText = (TextView) findViewById(R.id.txtSlidingTitle);
        subtitleText = (TextView) findViewById(R.id.txtSlidingText);
        filterButton = (ImageButton) findViewById(R.id.btnFilter);
        cameraImage = (ImageView) findViewById(R.id.imgCamera);
        Drawable drawable = cameraImage.getDrawable();
        // The camera icon is tinted with the app's primary_dark colour.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.primary_dark));

        nodePicImage = (ImageView) findViewById(R.id.imgNodePic);
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * The first call builds the dialog and its name and check arrays; later calls only show it.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = buildFilterDialog();
        }

        filterDialog.show();
    }

    private void showFullPicture() {
        // A null or empty pictureUrl does nothing. Otherwise a fixed service endpoint and the
        // picture name go to FullImageDialog.
        if (pictureUrl != null && !"".equals(pictureUrl)) {
            FullImageDialog dialog = FullImageDialog.newInstance("http://203.0.113.9:8080/KomuttaCentral/sync/unreg/FullPictureSP",
                    pictureUrl);
            dialog.show(getSupportFragmentManager(), "Full Image Dialog");
        }
    }

    /**
     * Runs only from the dialog's OK button, so corridorChecked and corridorNames already exist
     * and the map is ready. map.clear() removes every marker and line, including a single corridor
     * or shelter list drawn earlier. Example: names [A, B, C] with checks [true, false, true]
     * redraw A and C. With nothing checked, an empty list goes to filterCorridors.
     */
    private void applyCorridorFilter() {
        map.clear();
        if (corridorsByName == null) {
            corridorsByName = CorridorHelper.getCorridorsWithNodes(corridorDao, routeDao);
        }
        List<String> checkedCorridors = new ArrayList<>();
        for (int i = 0; i < corridorChecked.length; i++) {
            if (corridorChecked[i]) {
                Log.d("BWMapActivity", "Adding: " + corridorNames[i]);
                checkedCorridors.add(corridorNames[i]);
            }
        }
        Map<String, CorridorWithNodes> filteredCorridors = CorridorHelper.filterCorridors(corridorsByName, checkedCorridors);
        markersByName = BusRouteDrawer.drawAllCorridors(map, filteredCorridors, lastLocation);
    }

    /**
     * Fills the parallel name and check arrays, with every corridor checked. The same boolean
     * array is passed as the dialog's initial state and updated by its listener, so the two never
     * diverge. OK redraws the map; Cancel only dismisses it.
     */
    private AlertDialog buildFilterDialog() {
        List<Corridor> allCorridors = CorridorHelper.getAllCorridors(corridorDao);
        corridorNames = new String[allCorridors.size()];
        for (int i = 0; i < corridorNames.length; i++) {
            corridorNames[i] = allCorridors.get(i).getName();
        }
        corridorChecked = new boolean[corridorNames.length];
        for (int i = 0; i < corridorChecked.length; i++) {
            corridorChecked[i] = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter corridor");
        builder.setMultiChoiceItems(corridorNames, corridorChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                corridorChecked[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyCorridorFilter();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Suggestions are not set here; onOptionsItemSelected adds them after showing when searchNames
     * exists.
     */
    private void showSearchDialog() {
        if (searchDialog == null) {
            searchDialog = SearchDialog.newInstance("Search", "Shelter");
            searchDialog.setListener(this);
        }
        searchDialog.show(getSupportFragmentManager(), "search dialog");
    }



    @Override
    public void onLocationChanged(Location location) {
        // One fix suffices: store it and unsubscribe. onResume subscribes again on the next return
        // to the screen.
        Log.d("BWMapActivity", "Location changed received: " + location);
        this.lastLocation = location;
        stopLocationUpdates(); // Only need location once
    }

    /**
     * getLastLocation may be null with no recent fix. locationRequest is assigned before
     * startLocationUpdates, which needs it.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("BWMapActivity", "connected to google api client");
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.d("BWMapActivity", "LatLng: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
        }
        Log.d("BWMapActivity", "Starting location updates");
        locationRequest = LocationHelper.createLocationRequest();
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; drawing then proceeds with a null location.
        Log.w("BWMapActivity", "GoogleApiClient connection has failed " + result);
    }


    /**
     * Without location permission, setMyLocationEnabled throws SecurityException, and catching it
     * keeps the map working. The camera starts at the city centre, listeners are attached, and map
     * is stored before showMapForType picks what to draw.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("BWMapActivity", "My location layer unavailable", e);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), zoom));
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        this.map = googleMap;
        showMapForType(map);
    }

    // Hides the sliding panel and clears the selected marker
    @Override
    public void onMapClick(LatLng latLng) {
        // Does nothing unless a marker was selected.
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
            // Example: starting zoomed out, the first click sets SIZE_LARGE and isZoomedIn true;
            // the next restores SIZE_SMALL.
            isZoomedIn = !isZoomedIn;
            // Animate to the selected location
            LatLng latLng = marker.getPosition();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }


    /**
     * Matches a node by exact name. Nothing happens before the map is ready, and a node with no
     * drawn marker only moves the camera.
     */
    @Override
    public void onQuerySubmitted(String text) {
        Log.d("BWMapActivity", "Searching " + text);
        Node node = nodeDao.findByName(text);
        if (node != null && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoom));
            if (markersByName != null) {
                Marker marker = markersByName.get(node.getName());
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w("BWMapActivity", "On Connection suspended " + cause);
    }


    // Shows the marker's info window and remembers it as the selected marker
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("BWMapActivity", "Marker clicked!");
        // Outside shelter-list mode a marker click reveals the filter button, which
        // setupSlidingPanel leaves as declared in the layout.
        filterButton.setVisibility(shelters == null ? View.VISIBLE : View.GONE);
        marker.showInfoWindow();
        selectedMarker = marker;
        // Returning true consumes the click, so the map's default camera move and info window are
        // skipped; the info window is shown explicitly above.
        return true;
    }

    /**
     * connect() returns at once; onConnected or onConnectionFailed follows on this activity.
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
        // Fixes are delivered to this activity's onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, this.locationRequest, this);
    }

    /**
     * Reached from onPause and after the first fix. The connection check makes calls before
     * connecting or after disconnecting harmless.
     */
    protected void stopLocationUpdates() {
        Log.i("BWMapActivity", "Stopping location updates");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onBackPressed() {
        // An anchored or expanded panel is collapsed first, so Back only leaves the screen once
        // the panel is collapsed or hidden.
        if (panelExpanded) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        // btnFilter opens the corridor filter and imgNodePic the full-size picture; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.btnFilter:
                showFilterDialog();
                break;
            case R.id.imgNodePic:
                showFullPicture();
                break;
        }
    }


    /**
     * setContentView precedes all view lookups, and the DAOs are fetched before setupMap because
     * onMapReady draws from them. Building the client here keeps it non-null for onResume and
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_map);

        corridorDao = DatabaseManager.getInstance(this).getCorridorDao();
        nodeDao = DatabaseManager.getInstance(this).getNodeDao();
        routeDao = DatabaseManager.getInstance(this).getRouteDao();

        picDateText = (TextView) findViewById(R.id.txtPicDate);
        // Pattern example: 2 March 2021 at 09:05:07 formats as 2021-03-02 09:05:07.
        dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        String subtitle = getIntent().getStringExtra("sub_title");
        setupToolbar(subtitle);
        buildGoogleApiClient();
        setupSlidingPanel();
        setupMap();
        setupAds();
        startTime = System.currentTimeMillis();
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
    }

    /**
     * Supplies the search_menu item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.busway_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Example: 5,000 ms on screen becomes 5 seconds, and 5,999 ms also gives 5 because toSeconds
     * truncates. The client is disconnected before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        long endTime = System.currentTimeMillis();
        long mapDuration = endTime - startTime;
        long secs = TimeUnit.MILLISECONDS.toSeconds(mapDuration);
        FirebaseEventLogger.logMapDuration(BWMapActivity.class.getSimpleName(), secs, analytics);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Home restarts MainMenu through ActivityUtil. In shelter-list mode, suggestions are reapplied
     * after each show; in other modes searchNames is null and none are set. Returning true
     * consumes every item.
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
                if (searchNames != null) {
                    searchDialog.setSuggestions(searchNames);
                }
                break;
        }
        return true;
    }

    /**
     * Pairs with onResume so updates run only while the screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates(); // stop location updates when Activity is no longer active
    }

    /**
     * Before the first connection isConnected is false, and onConnected starts the updates
     * instead, after assigning locationRequest.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient.isConnected()) {
            startLocationUpdates(); // start location updates when Activity is active
        }
    }


}
