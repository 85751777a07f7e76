/*
 * Shows one bus corridor on a Google map, with its stops as markers, inside a toolbar, a sliding
 * panel and an ad view. onCreate builds the UI and requests the map asynchronously. When the map
 * is ready, onMapReady sets the camera and click listeners. If the intent's "type" extra equals
 * 10, it loads the corridor named by "corridor_id" through two chained LiveData lookups, draws it,
 * and can focus the stop named by "selected_shelter". Marker, map and info window clicks share the
 * view model's selected marker and the zoomLevel field, and the time spent on screen is logged
 * when the activity is destroyed.
 */
package net.pelnonor.komutta2.busway.ui.map;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.model.ArrivalInfo;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.draw.BusRouteDrawer;
import net.pelnonor.komutta2.busway.ui.viewmodel.BWMapActivity2ViewModel;
import net.pelnonor.komutta2.util.location.MapDefaults;

public class BWMapActivity2 extends AppCompatActivity implements OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Flips on each info window click: while false the next click picks SIZE_LARGE, while true it
	 * picks SIZE_SMALL.
	 */
	private boolean zoomToggle;
	/**
	 * True only while the sliding panel's last reported state is ANCHORED; onBackPressed reads it
	 * to decide whether back collapses the panel or leaves.
	 */
	private boolean panelAnchored;
	/**
	 * Used for every camera move in this activity (initial view, selected stop and info window
	 * toggle), so a stop focused after a toggle keeps the toggled zoom.
	 */
	private int zoomLevel = SizeConstants.SIZE_SMALL;
	private FirebaseAnalytics analytics;
	/**
	 * Null until onMapReady runs; onInfoWindowClick skips its work while it is null.
	 */
	private GoogleMap map;
	/**
	 * Set in onCreate and subtracted in onDestroy to get the visit length.
	 */
	private long startTimeMillis;
	private SlidingUpPanelLayout slidingPanel;

	private BWMapActivity2ViewModel viewModel;

	/**
	 * Loads the stop through the view model and, on each emission, animates to it and opens the
	 * info window of the marker whose title equals the stop's name, looked up in the map
	 * drawCorridor returned. The result of the lookup is stored in the view model as the selected
	 * marker even when no title matches, in which case null is stored.
	 */
	private void showSelectedShelter(final HashMap<String, Marker> markers, String selectedShelter, final GoogleMap googleMap) {
		viewModel.loadStop(selectedShelter)
				.observe(this, new Observer<ArrivalInfo>() {
					@Override
					public void onChanged(@Nullable ArrivalInfo arrivalInfo) {
						// Node.toNode may return null; the check then leaves the camera and the
						// selection unchanged.
						Node node = Node.toNode(arrivalInfo);
						if (node != null) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoomLevel));
							String markerTitle = node.getName();
							Marker marker = markers.get(markerTitle);
							viewModel.setMarker(marker);
							Log.d("BWMapActivity2", "Marker title: " + markerTitle);
							if (marker != null) {
								marker.showInfoWindow();
							}
						}
					}
				});
	}

	/**
	 * Create single corridor with all the nodes
	 */
	private void loadCorridorRoute(final GoogleMap googleMap) {
		Intent intent = getIntent();
		// A missing extra gives corridor id 0, which is still passed to the lookup.
		int corridorId = intent.getIntExtra("corridor_id", 0);
		// Two-step lookup: the id resolves to a StopItem, and only a non-null StopItem is used to
		// load the corridor with its nodes. Each emission of the inner LiveData draws the corridor
		// again and reapplies the selected stop.
		viewModel.loadCorridorById(corridorId)
				.observe(this, new Observer<StopItem>() {
					@Override
					public void onChanged(@Nullable StopItem stopItem) {
						if (stopItem != null) {
							viewModel.loadCorridor(stopItem).observe(BWMapActivity2.this, new Observer<CorridorWithNodes>() {
								@Override
								public void onChanged(@android.support.annotation.Nullable CorridorWithNodes corridor) {
									// The returned map is keyed by marker title, which
									// showSelectedShelter matches against the stop's name.
									HashMap<String, Marker> markers = BusRouteDrawer.drawCorridor(googleMap, corridor);
									Intent intent = getIntent();
									String selectedShelter = intent.getStringExtra("selected_shelter");
									// Both a null and an empty extra skip selection, so the camera
									// stays at the default location set in onMapReady.
									if (selectedShelter != null && !"".equals(selectedShelter)) {
										showSelectedShelter(markers, selectedShelter, googleMap);
									}
								}
							});
						}
					}
				});
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.menu_map));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void setupSlidingPanel() {
		slidingPanel = findViewById(R.id.sliding_layout);
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				// Any state other than ANCHORED, such as COLLAPSED or HIDDEN, clears the flag.
				panelAnchored = SlidingUpPanelLayout.PanelState.ANCHORED == newState;
			}
		});
		// The panel starts hidden, and onMapClick hides it again.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	private void setupAds() {
		AdView mAdView = findViewById(R.id.adView);
		AdsManager.INSTANCE.initAds(mAdView);
	}

	private void setupMapFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
		// onMapReady is called back later with this activity, so viewModel must already be
		// assigned; onCreate assigns it before calling this.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Without location permission Google Maps throws SecurityException; the map then shows
		// without the my-location layer.
		try {
			googleMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.w("BWMapActivity2", "My location layer unavailable", e);
		}
		// Starts at the default location; a selected stop later animates away from here.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapDefaults.getDefaultLocation(), zoomLevel));
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		map = googleMap;

		Intent intent = getIntent();
		int displayMode = intent.getIntExtra("type", -1);
		// Any other value, including the -1 default for a missing extra, leaves the map at the
		// default location with nothing drawn.
		if (10 == displayMode) {
			loadCorridorRoute(googleMap);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		// A tap on empty map clears the stored selection as well as hiding the panel.
		viewModel.setMarker(null);
	}

	/**
	 * Toggle between the two zoom levels around the clicked marker
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (map != null) {
			// Trace from startup: the toggle is false, so the first click sets SIZE_LARGE and the
			// toggle becomes true; the second click sets SIZE_SMALL and the toggle becomes false;
			// the cycle then repeats.
			zoomLevel = zoomToggle ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
			zoomToggle = !zoomToggle;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("BWMapActivity2", "Marker clicked!");
		// Returning true consumes the click, so Google Maps skips its default of centering on the
		// marker and opening its info window. The window is opened here instead, and the camera
		// does not move.
		marker.showInfoWindow();
		viewModel.setMarker(marker);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (panelAnchored) {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			// Cleared at once so that the next back press leaves the screen even if the panel
			// listener has not reported the new state yet.
			panelAnchored = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Setup UI stuff
	 * 1. sliding up panel
	 * 2. google ads
	 * 3. map fragment
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bw_jgrapht_map);

		// Obtained before setupMapFragment so it is ready when the asynchronous onMapReady reaches
		// loadCorridorRoute.
		viewModel = ViewModelProviders.of(this).get(BWMapActivity2ViewModel.class);

		setupToolbar();
		setupSlidingPanel();
		setupMapFragment();
		setupAds();

		startTimeMillis = System.currentTimeMillis();

		// get the singleton instance of firebase analytics
		analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.busway_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Capture time user spent on map
	 * Log to firebase analytic
	 */
	@Override
	protected void onDestroy() {
		long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
		// toSeconds truncates, so 59,999 ms is logged as 59 seconds.
		long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis);
		// Logged before super.onDestroy; analytics was set at the end of onCreate.
		FirebaseEventLogger.logMapDuration(BWMapActivity2.class.getSimpleName(), durationInSeconds, analytics);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home/up button hands MainMenu to ActivityUtil.startFreshActivity instead of
			// finishing this activity.
			ActivityUtil.startFreshActivity(this, MainMenu.class);
		}
		// Returns true for every item, so items other than home count as handled without any
		// action.
		return true;
	}

}
