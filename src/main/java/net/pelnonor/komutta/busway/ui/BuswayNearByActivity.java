/*
 * Lists busway stops and routes near the device and opens a map of them when a row is tapped.
 * onCreate builds a GoogleApiClient for the fused location API. Once connected, onConnected fills
 * the list from the last known location, or from the one restored from saved state, and then
 * requests location updates. The first update refreshes the list and stops further updates, so
 * each round settles on one fix. updateNearBy loads the busway nodes from the database once, picks
 * those nearest the current location and turns them into NearBy rows through the route DAO.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.NearByAdapter;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.NearByHelper;
import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.map.NearByMapActivity;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class BuswayNearByActivity extends AppCompatActivity
                                  implements GoogleApiClient.ConnectionCallbacks,
                                             GoogleApiClient.OnConnectionFailedListener,
                                             LocationListener,
                                             RecyclerItemClickListener.OnItemClickListener {
  private NodeDao nodeRepository;
  private RouteDao corridorRepository;
  private LocationRequest locationRequest;
  /**
   * Loaded once per activity instance and reused for every location fix.
   */
  private List<Node> cachedNodes;
  private List<Node> nearbyNodes;
  private List<NearBy> nearByList;
  private Location location;
  private GoogleApiClient apiClient;
  /**
   * Read by onConnected and onResume to decide whether to request updates; onCreate sets it true
   * and nothing in this class sets it false.
   */
  private boolean requestingUpdates;

  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private NearByAdapter adapter;

  private void showNearBy(List<NearBy> places) {
    this.adapter = new NearByAdapter(this, places);
    this.recyclerView.setAdapter(this.adapter);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Checking the key set tells a missing key apart from a stored false.
      if (savedInstanceState.keySet().contains("location_update_request")) {
        this.requestingUpdates = savedInstanceState.getBoolean("location_update_request");
      }
      if (savedInstanceState.keySet().contains("location")) {
        this.location = ((Location)savedInstanceState.getParcelable("location"));
      }
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar)findViewById(R.id.action_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.busway));
    getSupportActionBar().setSubtitle(getString(R.string.near_by));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void setupRecyclerView() {
    this.recyclerView = ((RecyclerView)findViewById(R.id.rcyNearBy));
    this.recyclerView.setHasFixedSize(true);

    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
  }

  private void setupAds() {
    AdView adView = (AdView)findViewById(R.id.adView);
    AdsManager.INSTANCE.initAds(adView);
  }

  private void updateNearBy() {
    if (this.cachedNodes == null) {
      this.cachedNodes = RouteNodeRepository.loadBuswayNodes(this.nodeRepository);
    }
    // Needs a location: onConnected calls this only after a null check, and onLocationChanged
    // calls it with the new fix.
    this.nearbyNodes = NearbyNodeHelper.nearestNodes(this.location, this.cachedNodes);
    this.nearByList = NearByHelper.nearestForNodes(this.corridorRepository, this.nearbyNodes);
    showNearBy(nearByList);
  }

  public void onLocationChanged(Location location) {
    Log.d("BuswayNearByActivity", "Location changed received: " + location);
    this.location = location;
    updateNearBy();
    // Removing updates after the first fix keeps the list on one location; onResume requests them
    // again, which gives one fresh fix per resume.
    stopLocationUpdates();
  }

  public void onConnected(Bundle connectionHint) {
    Log.d("BuswayNearByActivity", "connected to google api client");
    // getLastLocation may return null, for example with no recent fix; in that case any location
    // restored from saved state is used instead.
    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
    if (lastLocation != null) {
      this.location = lastLocation;
    }
    if (this.location != null) {
      Log.d("BuswayNearByActivity", "LatLng: " + this.location.getLatitude() + "," + this.location.getLongitude());
      updateNearBy();
    }

    if (this.requestingUpdates) {
      Log.d("BuswayNearByActivity", "Starting location updates");
      // locationRequest is created only here, so startLocationUpdates depends on onConnected
      // having run first.
      this.locationRequest = LocationHelper.createLocationRequest();
      startLocationUpdates();
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    Intent intent = new Intent(this, NearByMapActivity.class);
    // The list is copied into an ArrayList because putParcelableArrayListExtra takes one, and
    // position indexes that same list.
    intent.putParcelableArrayListExtra("nearbies", new ArrayList(this.nearByList));
    intent.putExtra("selectedPos", position);
    startActivity(intent);
  }

  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.w("BuswayNearByActivity", "GoogleApiClient connection has failed " + connectionResult);
  }

  public void onConnectionSuspended(int i) {
    Log.w("BuswayNearByActivity", "On Connection suspended " + i);
  }

  /**
   * connect is asynchronous; onConnected or onConnectionFailed later reports the outcome.
   */
  protected synchronized void buildApiClient() {
    Log.d("BuswayNearByActivity", "Build google api client");
    this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    this.apiClient.connect();
  }

  protected void startLocationUpdates() {
    LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
  }

  protected void stopLocationUpdates()
  {
    Log.i("BuswayNearByActivity", "Stopping location updates");
    // Removing updates needs a connected client, and onPause can run before the connection
    // completes.
    if ((this.apiClient != null) && (this.apiClient.isConnected())) {
      LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_near_by);
    this.nodeRepository = DatabaseManager.getInstance(this).getNodeDao();
    this.corridorRepository = DatabaseManager.getInstance(this).getRouteDao();
    setupToolbar();
    setupRecyclerView();
    setupAds();
    restoreState(savedInstanceState);
    // This overrides any restored value, so a saved false is not kept and updates are requested
    // once the client connects.
    this.requestingUpdates = true;
    buildApiClient();
  }

  /**
   * Always returns true, so every menu item counts as handled even though only home does anything.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        ActivityUtil.startFreshActivity(this, MainMenu.class);
        break;
    }

    return true;
  }

  protected void onPause()
  {
    super.onPause();
    stopLocationUpdates();
  }

  protected void onDestroy()
  {
    this.apiClient.disconnect();
    super.onDestroy();
  }

  public void onResume()
  {
    super.onResume();
    // On the first resume the client is usually still connecting, so updates start from
    // onConnected; on later resumes, updates that onPause stopped are restarted here.
    if ((this.apiClient.isConnected()) && (this.requestingUpdates)) {
      startLocationUpdates();
    }
  }

  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    savedInstanceState.putBoolean("location_update_request", this.requestingUpdates);
    // Saved so that after recreation onConnected can fall back to this location when
    // getLastLocation returns null.
    savedInstanceState.putParcelable("location", this.location);
    super.onSaveInstanceState(savedInstanceState);
  }
}
