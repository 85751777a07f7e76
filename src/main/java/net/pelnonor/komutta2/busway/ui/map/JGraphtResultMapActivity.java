/*
 * Shows a searched route on a Google map. When the map is ready, the stop ids from the "shelters"
 * extra are turned into a corridor by a synchronous view model call. The corridor is drawn
 * together with the points from "start_latlng" and "dest_latlng", and the resulting marker map is
 * stored in the view model. showSelectedNode and the click handlers then read and update the
 * selected marker through the view model. Device location updates, observed from onCreate, are
 * forwarded to the view model, while the panel, toolbar, ads, two-level zoom toggle and
 * visit-length logging run alongside.
 */
package net.pelnonor.komutta2.busway.ui.map;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.location.Location;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.draw.BusRouteDrawer;
import net.pelnonor.komutta2.busway.ui.viewmodel.JGraphtResultMapActivityViewModel;
import net.pelnonor.komutta2.util.location.MapDefaults;

public class JGraphtResultMapActivity extends AppCompatActivity implements OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Null until onMapReady; onInfoWindowClick does nothing while it is null.
	 */
	private GoogleMap map;
	/**
	 * Shared by the initial camera, the selected node and the info window toggle, so a later
	 * selection keeps the last toggled zoom.
	 */
	private int zoomLevel = SizeConstants.SIZE_SMALL;
	/**
	 * false means the next info window click picks SIZE_LARGE, and true means it picks SIZE_SMALL.
	 */
	private boolean zoomToggle;
	/**
	 * Mirrors whether the panel last reported ANCHORED; onBackPressed collapses the panel instead
	 * of leaving while it is true.
	 */
	private boolean panelAnchored;
	private SlidingUpPanelLayout slidingPanel;
	private JGraphtResultMapActivityViewModel viewModel;
	private long startTimeMillis;
	private FirebaseAnalytics analytics;

	/**
	 * Finds the node synchronously, animates to it at the current zoomLevel and opens the info
	 * window of the marker titled with the node's name. Markers are read back from the view model,
	 * so drawRoute must store them before calling this.
	 */
	private void showSelectedNode(GoogleMap googleMap, String selectedShelter) {
		Node node = viewModel.findNode(selectedShelter);
		if (node != null) {
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoomLevel));
			String markerTitle = node.getName();
			Marker marker = viewModel.getMarkers().get(markerTitle);
			// Stored even when no marker title matches, which sets the selection to null.
			viewModel.setMarker(marker);
			Log.d("JGraphtMapActivity", "Marker title: " + markerTitle);
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	/**
	 * Create the route and draw search path between start and end.
	 */
	private void drawRoute(GoogleMap googleMap) {
		Intent intent = getIntent();
		// May be null if the extra is missing; it is passed to buildCorridor as it is.
		ArrayList<String> stopIds = intent.getStringArrayListExtra("shelters");
		// Runs synchronously inside onMapReady, so the route and markers exist before any
		// selection is attempted.
		HashMap<String, Marker> markers = BusRouteDrawer.drawSearchRoute(googleMap,
				viewModel.buildCorridor(stopIds),
				intent.getParcelableExtra("start_latlng"),
				intent.getParcelableExtra("dest_latlng"));
		// Must come before showSelectedNode, which looks markers up through
		// viewModel.getMarkers().
		viewModel.setMarkers(markers);
		String selectedShelter = intent.getStringExtra("selected_shelter");
		// Only null skips selection; an empty string still goes to findNode.
		if (selectedShelter != null) {
			showSelectedNode(googleMap, selectedShelter);
		}
	}

	private void observeLocation() {
		// The observer is bound to this activity's lifecycle. The location may be null and is
		// passed unchanged to both postLocation and setLocation, in that order.
		viewModel.getLocationProvider().observe(this, new Observer<Location>() {
			@Override
			public void onChanged(@Nullable Location location) {
				Log.d("JGraphtMapActivity", "onChanged: location updated " + location);
				viewModel.postLocation(location);
				viewModel.setLocation(location);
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
				// Any state other than ANCHORED clears the flag.
				panelAnchored = SlidingUpPanelLayout.PanelState.ANCHORED == newState;
			}
		});
		// The panel starts hidden, and map taps hide it again.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	private void setupAds() {
		AdView mAdView = findViewById(R.id.adView);
		AdsManager.INSTANCE.initAds(mAdView);
	}

	private void setupMapFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
		// onMapReady arrives later, and it needs viewModel, which onCreate assigns before this
		// call.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Without location permission Google Maps throws SecurityException; the map then shows
		// without the my-location layer.
		try {
			googleMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.w("JGraphtResultMapActivity", "My location layer unavailable", e);
		}
		// Starts at the default location before drawRoute can move to a selected node.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapDefaults.getDefaultLocation(), zoomLevel));
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		map = googleMap;

		drawRoute(googleMap);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		// Clears the stored selection along with hiding the panel.
		viewModel.setMarker(null);
	}

	/**
	 * Toggle between the two zoom levels around the clicked marker
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (map != null) {
			// From startup the first click gives SIZE_LARGE, the second gives SIZE_SMALL, and the
			// cycle repeats.
			zoomLevel = zoomToggle ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
			zoomToggle = !zoomToggle;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("JGraphtMapActivity", "Marker clicked!");
		// Returning true stops Google Maps from centering on the marker and opening its window
		// itself, so the window is opened here and the camera stays still.
		marker.showInfoWindow();
		viewModel.setMarker(marker);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (panelAnchored) {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			// Cleared at once so that the next back press leaves even before the listener reports
			// COLLAPSED.
			panelAnchored = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bw_jgrapht_map);

		// Must be set before onMapReady reaches drawRoute and before observeLocation below.
		viewModel = ViewModelProviders.of(this).get(JGraphtResultMapActivityViewModel.class);

		setupToolbar();
		setupSlidingPanel();
		setupMapFragment();
		setupAds();

		startTimeMillis = System.currentTimeMillis();

		// Starts forwarding locations once the view model exists; updates stop with this
		// activity's lifecycle.
		observeLocation();

		// get the singleton instance of firebase analytics
		analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.busway_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
		// Truncating conversion: 1,500 ms is logged as 1 second.
		long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis);
		FirebaseEventLogger.logMapDuration(JGraphtResultMapActivity.class.getSimpleName(), durationInSeconds, analytics);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home/up button hands MainMenu to ActivityUtil.startFreshActivity rather than
			// finishing.
			ActivityUtil.startFreshActivity(this, MainMenu.class);
		}
		// Returns true for every item, even ones that trigger no action.
		return true;
	}
}
