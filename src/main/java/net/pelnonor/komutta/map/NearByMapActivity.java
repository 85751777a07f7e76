/*
 * Shows a list of transit stops as markers on a Google Map and draws a line from the user's
 * position to the chosen stop. onCreate builds the toolbar, the location client, the sliding info
 * panel, the map and ads; the map's ready callback then reads the stops from the launching Intent
 * and adds one marker per stop. Marker, map and info-window clicks share selectedMarker and
 * markerRouteNodes to drive the panel, the zoom toggle and the search button. Location updates
 * start once the client connects, stop after the first fix and on pause, and restart on resume.
 */
package net.pelnonor.komutta.map;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.ui.SearchRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.DistanceFormatter;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.util.CityBounds;

public class NearByMapActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    com.google.android.gms.location.LocationListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback {

  /**
   * Null until onMapReady runs, which is why onInfoWindowClick and updateRoute check it first.
   */
  private GoogleMap map;
  private GoogleApiClient apiClient;
  private LocationRequest locationRequest;
  /**
   * Starts as the client's last known location, which may be null, and is replaced by each fix
   * that onLocationChanged receives.
   */
  private Location currentLocation;

  private TextView titleText;

  /**
   * The marker whose stop is shown in the sliding panel; null when nothing is selected. It is set
   * by marker clicks and by the marker-adding methods, and cleared by a map click.
   */
  private com.google.android.gms.maps.model.Marker selectedMarker;
  /**
   * Maps each added marker back to its stop so onClick can find the stop for selectedMarker.
   * Created in onCreate, before any marker can be added.
   */
  private Map<com.google.android.gms.maps.model.Marker, RouteNode> markerRouteNodes;

  private SlidingUpPanelLayout slidingPanel;

  private RouteDao dataStore;

  /**
   * The current camera zoom: it starts at SIZE_SMALL for the first camera move, and
   * onInfoWindowClick switches it between the two sizes.
   */
  private int cameraZoom = SizeConstants.SIZE_SMALL;
  /**
   * True while the camera sits at SIZE_LARGE after an info-window click.
   */
  private boolean zoomedIn;

  /**
   * Set in onCreate; onDestroy uses it to report how long the screen was open.
   */
  private long startTimeMillis;
  private FirebaseAnalytics analytics;

  /**
   * Called once the location client connects: it keeps the last known fix, builds the request that
   * startLocationUpdates needs, and then begins updates.
   */
  @Override
  public void onConnected(Bundle bundle) {
    Log.d("Near By Map Activity", "connected to google api client");
    currentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
    if (currentLocation != null) {
      Log.d("Near By Map Activity", "LatLng: " + currentLocation.getLatitude() + ","
          + currentLocation.getLongitude());
    }
    Log.d("Near By Map Activity", "Starting location updates");

    locationRequest = LocationHelper.createLocationRequest();

    startLocationUpdates();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.w("Near By Map Activity", "On Connection suspended " + cause);
  }

  @Override
  public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    Log.w("Near By Map Activity", "GoogleApiClient connection has failed " + connectionResult);
  }

  /**
   * Called when the map is ready. The my-location layer needs location permission, so a
   * SecurityException is logged and the rest still runs. The camera starts at the city default at
   * zoom SIZE_SMALL, the listeners are set, and markers are added only after the map field is set.
   */
  @Override
  public void onMapReady(GoogleMap map) {
    try {
      map.setMyLocationEnabled(true);
    } catch (SecurityException e) {
      Log.w("NearByMapActivity", "My location layer unavailable", e);
    }
    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getDefaultLatLng(), cameraZoom));
    map.setOnMarkerClickListener(this);
    map.setOnMapClickListener(this);
    map.setOnInfoWindowClickListener(this);

    this.map = map;
    showNodesOnMap(this.map);
  }

  /**
   * A tap on empty map hides the panel and clears the selection, so updateRoute has no stop to
   * draw to until another is picked.
   */
  @Override
  public void onMapClick(LatLng latLng) {
    if (selectedMarker != null) {
      slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
      selectedMarker = null;
    }
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    if (map != null) {
      // Toggles the camera between the two zoom levels around the marker
      cameraZoom = zoomedIn ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
      // The flag flips after the zoom is picked: the first tap zooms to SIZE_LARGE and sets
      // zoomedIn, and the second goes back to SIZE_SMALL.
      zoomedIn = !zoomedIn;
      map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
    }
  }

  /**
   * Returning true consumes the click, so the map does not run its default handling; that is why
   * the info window is opened here by hand before the panel is filled.
   */
  @Override
  public boolean onMarkerClick(Marker marker) {
    Log.d("Near By Map Activity", "Marker clicked!");
    marker.showInfoWindow();
    selectedMarker = marker;
    showMarkerInfo(marker);
    return true;
  }

  /**
   * The search button looks up the stop for the selected marker. Only a SHELTER stop opens the
   * route search, with the stop's name as the FROM_STATION extra; a STATION does nothing.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnSearchFromMap) {
      RouteNode routeNode = markerRouteNodes.get(selectedMarker);
      switch (routeNode.getType()){
        case STATION:
          break;
        case SHELTER:
          Intent intent = new Intent(this, SearchRouteActivity.class);
          intent.putExtra("FROM_STATION", routeNode.getNode().getName());
          startActivity(intent);
          break;
      }
    }
  }

  /**
   * connect() returns at once; onConnected or onConnectionFailed is called later. Until then,
   * onResume does not start updates.
   */
  protected synchronized void buildApiClient() {
    apiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(com.google.android.gms.location.LocationServices.API)
        .build();
    apiClient.connect();
  }

  /**
   * Relies on locationRequest, which onConnected builds before its first call here.
   */
  protected void startLocationUpdates() {
    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
  }

  /**
   * removeLocationUpdates needs a connected client, so the call is skipped when the client is
   * missing or not yet connected.
   */
  protected void stopLocationUpdates() {
    Log.i("Near By Map Activity", "Stopping location updates");
    if (apiClient != null) {
      if (apiClient.isConnected()) {
        com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
      }
    }
  }

  /**
   * Adds one marker per NearBy, using its stop's name as title and its formatted distance as
   * snippet, and records each marker in markerRouteNodes. selectedMarkerPos is a list index: -1
   * selects nothing, and 2 selects the third marker, whose info window and panel open after the
   * loop. A null list adds nothing and keeps the current selection.
   */
  private void addNearByMarkers(GoogleMap map, int selectedMarkerPos, List<NearBy> nearByList) {
    Log.d("Near By Map Activity", "Nearbies NEAR ME LIST " + (nearByList != null ? nearByList.size() : 0));
    if (nearByList != null) {
      // One icon descriptor is built and shared by every marker in the list.
      com.google.android.gms.maps.model.BitmapDescriptor carIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.shelter);
      selectedMarker = null;
      for (int i = 0; i < nearByList.size(); i++) {
        NearBy nearBy = nearByList.get(i);
        RouteNode routeNode = nearBy.getRouteNode();
        Log.d("Near By Map Activity", "Node " + routeNode.getNode().getName());
        com.google.android.gms.maps.model.Marker marker =
            map.addMarker(new MarkerOptions().position(routeNode.getNode().getLatLng())
                .icon(carIcon)
                .title(routeNode.getNode().getName())
                .snippet(DistanceFormatter.formatDistance(routeNode.getNode().getDistance())));

        markerRouteNodes.put(marker, routeNode);
        if (i == selectedMarkerPos) {
          selectedMarker = marker;
        }
      }
      if (selectedMarker != null) {
        selectedMarker.showInfoWindow();
        showMarkerInfo(selectedMarker);
      }
    }
  }

  /**
   * Same as addNearByMarkers, but it takes the stops as RouteNode items directly instead of
   * reading them from NearBy wrappers.
   */
  private void addNodeMarkers(GoogleMap map, int selectedMarkerPos, List<RouteNode> nodeList) {
    Log.d("Near By Map Activity", "NODES NEAR ME LIST " + nodeList.size());
    if (nodeList != null) {
      com.google.android.gms.maps.model.BitmapDescriptor carIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.shelter);
      selectedMarker = null;
      for (int i = 0; i < nodeList.size(); i++) {
        RouteNode nearBy = nodeList.get(i);
        Log.d("Near By Map Activity", "Node " + nearBy.getNode().getName());
        com.google.android.gms.maps.model.Marker marker =
            map.addMarker(new MarkerOptions().position(nearBy.getNode().getLatLng())
                .icon(carIcon)
                .title(nearBy.getNode().getName())
                .snippet(DistanceFormatter.formatDistance(nearBy.getNode().getDistance())));

        markerRouteNodes.put(marker, nearBy);
        if (i == selectedMarkerPos) {
          selectedMarker = marker;
        }
      }
      if (selectedMarker != null) {
        selectedMarker.showInfoWindow();
        showMarkerInfo(selectedMarker);
      }
    }
  }

  /**
   * Adds a straight red geodesic line, four pixels wide, between the two points. Each call adds a
   * new line; this class never removes one.
   */
  private void drawPolyline(GoogleMap map, LatLng start, LatLng end) {
    PolylineOptions options = new PolylineOptions()
        .geodesic(true)
        .width(4.0F)
        .color(Color.RED);
    options.add(start);
    options.add(end);
    map.addPolyline(options);
  }

  /**
   * The panel starts HIDDEN; showMarkerInfo sets it to COLLAPSED, and a map tap hides it again.
   */
  private void setupSlidingPanel() {
    slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

    titleText = (TextView) findViewById(R.id.txtSlidingTitle);
  }

  /**
   * Puts the menu title on the toolbar and turns on the up button, which onOptionsItemSelected
   * handles.
   */
  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
    setSupportActionBar(toolbar);

    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(getString(R.string.menu_map));
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
  }

  /**
   * getMapAsync delivers the map later through onMapReady.
   */
  private void setupMap() {
    ((SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map)).getMapAsync((com.google.android.gms.maps.OnMapReadyCallback) this);
  }

  private void setupAds() {
    AdView adView = (AdView) findViewById(R.id.adView);
    AdsManager.INSTANCE.initAds(adView);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map_near_by);

    // The map, the panel and the lookup table must all exist before onMapReady runs
    // showNodesOnMap, which fills the table and can open the panel.
    markerRouteNodes = new HashMap<>();
    dataStore = DatabaseManager.getInstance(this).getRouteDao();

    setupToolbar();

    buildApiClient();

    setupSlidingPanel();

    setupMap();

    setupAds();

    startTimeMillis = System.currentTimeMillis();
    analytics = FirebaseAnalytics.getInstance(getApplicationContext());
  }

  @Override
  protected void onDestroy() {
    // toSeconds truncates: an elapsed 95,400 ms is reported as 95 seconds.
    long end = System.currentTimeMillis();
    long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(end - startTimeMillis);

    FirebaseEventLogger.logMapDuration(NearByMapActivity.class.getSimpleName(),
        totalSeconds,
        analytics);

    apiClient.disconnect();

    super.onDestroy();
  }

  /**
   * The up button starts the main menu through ActivityUtil. True is returned for every item,
   * handled or not.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      ActivityUtil.startFreshActivity(this, MainMenu.class);
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopLocationUpdates();
  }

  /**
   * On the first resume the client is still connecting, so onConnected starts the updates instead
   * of this method.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (apiClient.isConnected()) startLocationUpdates();
  }

  /**
   * A "nodes" extra of RouteNode items takes priority over a "nearbies" extra of NearBy items.
   * "selectedPos" defaults to -1, which selects no marker.
   */
  private void showNodesOnMap(GoogleMap googlemap) {
    int selectedMarkerPos = getIntent().getIntExtra("selectedPos", -1);
    ArrayList<RouteNode> nodes = getIntent().getParcelableArrayListExtra("nodes");

    if (nodes != null) {
      addNodeMarkers(googlemap, selectedMarkerPos, nodes);
    } else {
      addNearByMarkers(googlemap, selectedMarkerPos, getIntent().getParcelableArrayListExtra("nearbies"));
    }
  }

  /**
   * Shows the marker's title and snippet, joined by " - ", in the panel and makes the panel
   * visible in its collapsed state.
   */
  private void showMarkerInfo(com.google.android.gms.maps.model.Marker marker) {
    titleText.setText(marker.getTitle() + " - " + marker.getSnippet());
    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
  }

  /**
   * A line is drawn only when a fix, the map and a selected stop all exist; otherwise the fix is
   * just stored.
   */
  private void updateRoute() {
    if (currentLocation != null && map != null && selectedMarker != null) {
      LatLng origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
      LatLng destination = selectedMarker.getPosition();
      drawPolyline(map, origin, destination);
    }
  }

  /**
   * Updates are stopped after the first fix, so each start draws at most one line to the selected
   * stop.
   */
  @Override
  public void onLocationChanged(Location location) {
    Log.d("Near By Map Activity", "Location changed received: " + location);
    currentLocation = location;
    updateRoute();
    stopLocationUpdates();
  }
}
