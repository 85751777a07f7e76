/*
 * Shows one train line on a Google map and lets the user inspect its stations. onCreate builds the
 * toolbar, location observer, panel views, map fragment and ads, then records a start time that
 * onDestroy turns into a logged duration. When the map is ready, loadLine observes the line named
 * by the "lineName" extra and builds its markers into a station-name-keyed map held by the view
 * model. If a "selectedStation" extra is present, focusStation moves the camera to that station
 * and opens its info window. Marker taps fill the sliding panel, map taps hide it, and info-window
 * taps switch the zoom level that every camera move uses.
 */
package net.pelnonor.komutta2.train.ui.map;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.transit.line.TrainLine;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.train.map.StationMarkers;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomTrainMapActivityViewModel;
import net.pelnonor.komutta2.util.location.MapDefaults;

public class RoomTrainMapActivity extends AppCompatActivity
		implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {
	/**
	 * Wall-clock milliseconds taken at the end of onCreate. onDestroy subtracts it, so each
	 * activity instance, including one recreated after rotation, logs its own duration.
	 */
	private long startTime;
	private FirebaseAnalytics analytics;
	private RoomTrainMapActivityViewModel viewModel;
	private GoogleMap map;
	private SlidingUpPanelLayout slidingPanel;
	private TextView slidingTitle;
	private TextView slidingText;
	/**
	 * False while zoom holds SIZE_SMALL and true after onInfoWindowClick has switched to
	 * SIZE_LARGE. The two fields must change together.
	 */
	private boolean zoomed;
	/**
	 * This is the zoom level for every camera move in this screen. It starts at SIZE_SMALL and
	 * onInfoWindowClick toggles it, so focusStation uses whichever level was last chosen.
	 */
	private int zoom = SizeConstants.SIZE_SMALL;
	/**
	 * The station LiveData being observed now, together with its observer. Both are kept so the
	 * next focusStation call can detach the old observer before it attaches a new one.
	 */
	private LiveData<TrainStation> stationData;
	private Observer<TrainStation> stationObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		// The view model must exist before observeLocation and before any map callback, because
		// every handler below reads or writes it.
		viewModel = ViewModelProviders.of(this).get(RoomTrainMapActivityViewModel.class);
		setupToolbar();
		observeLocation();
		// bindViews runs before initMap, so the panel views exist before getMapAsync can deliver
		// onMapReady and marker clicks.
		bindViews();
		initMap();
		initAds();
		// The start time is taken after setup, so inflating views and setting up the map and ads
		// are not counted in the logged duration.
		startTime = System.currentTimeMillis();
		analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
	}
	
	private void initAds() {
		final AdView mAdView = findViewById(R.id.adView);
		AdsManager.INSTANCE.initAds(mAdView);
	}
	
	private void onFilterClick() {
	}
	
	/**
	 * Every fix from the view model's location source is stored back through setLocation. The
	 * observer is tied to this activity's lifecycle, so it only receives updates while the
	 * activity is started.
	 */
	private void observeLocation() {
		viewModel.observeLocation().observe(this, new Observer<Location>() {
			@Override
			public void onChanged(Location location) {
				Log.d("RoomTrainMapActivity", "onChanged: location updated " + location);
				viewModel.setLocation(location);
			}
		});
	}
	
	private void initMap() {
		// The cast assumes R.id.map in activity_map is a SupportMapFragment. getMapAsync later
		// calls onMapReady with the map.
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Every emission of the line rebuilds all markers and replaces the view model's map, then
	 * focuses the selected station again. The intent extra is read on each emission, so a changed
	 * line keeps the same focus.
	 */
	private void loadLine(final GoogleMap map) {
		String line = getIntent().getStringExtra("lineName");
		viewModel.getTrainLine(line).observe(this, new Observer<TrainLine>() {
			@Override
			public void onChanged(TrainLine trainLine) {
				HashMap<String, Marker> markers = StationMarkers.createMarkers(map, trainLine);
				viewModel.setMarkers(markers);
				String station = getIntent().getStringExtra("selectedStation");
				if (station != null) {
					focusStation(map, station);
				}
			}
		});
	}
	
	/**
	 * At most one station observation is active at a time, because any earlier observer is removed
	 * first. On each emission the station is converted to a Node, and a null Node is ignored.
	 * Otherwise the camera moves to the node, and the marker whose key equals the node name
	 * becomes the selection and shows its info window. A name with no marker only moves the
	 * camera.
	 */
	private void focusStation(final GoogleMap map, String station) {
		if (stationData != null) {
			stationData.removeObserver(stationObserver);
		}
		stationData = viewModel.getStation(station);
		stationObserver = new Observer<TrainStation>() {
			@Override
			public void onChanged(TrainStation trainStation) {
				Node node = Node.toNode(trainStation);
				if (node == null) {
					return;
				}
				
				// zoom is read when the station arrives, not when focusStation is called, so a
				// toggle made in between still applies.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoom));
				String title = node.getName();
				// This relies on loadLine having called setMarkers before focusStation. Otherwise
				// getMarkers returns null.
				Marker marker = viewModel.getMarkers().get(title);
				if (marker != null) {
					viewModel.setSelectedMarker(marker);
					Log.d("RoomTrainMapActivity", "Marker title: " + title);
					marker.showInfoWindow();
				}
			}
		};
		stationData.observe(this, stationObserver);
	}
	
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar cannot return null here, because setSupportActionBar has just
		// installed the toolbar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.menu_map));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}
	
	private void bindViews() {
		slidingPanel = findViewById(R.id.sliding_layout);
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		slidingTitle = findViewById(R.id.txtSlidingTitle);
		slidingText = findViewById(R.id.txtSlidingText);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.train_map, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is handled; it starts MainMenu through ActivityUtil. Because true
		// is returned for every item, no item selection reaches the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityUtil.startFreshActivity(this, MainMenu.class);
				break;
		}
		return true;
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// Enabling the my-location layer throws SecurityException when location permission is
		// missing. The exception is logged and the map keeps working without the blue dot.
		try {
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.w("RoomTrainMapActivity", "My location layer unavailable", e);
		}
		// The map opens at the default center, at the current zoom, before the line loads. A
		// selected station later animates away from this point.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapDefaults.getDefaultCenter(), zoom));
		
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		// The field is set only after the listeners are registered. Until then, onInfoWindowClick does
		// nothing.
		this.map = map;
		loadLine(map);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFilter:
				onFilterClick();
				break;
		}
	}
	
	private void showMarkerInfo(Marker marker) {
		// The panel shows the marker's own title and snippet, so it mirrors what StationMarkers
		// put on each marker.
		slidingTitle.setText(marker.getTitle());
		slidingText.setText(marker.getSnippet());
		// COLLAPSED, not expanded. onMapClick returns the panel to HIDDEN.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// switch between the two zoom levels around the marker
		if (map != null) {
			// Worked trace: zoomed is false, so zoom becomes SIZE_LARGE and zoomed becomes true.
			// The next click sets zoom back to SIZE_SMALL and zoomed to false.
			zoom = zoomed ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
			zoomed = !zoomed;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
		}
	}
	
	// Map marker clicked
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("RoomTrainMapActivity", "Marker clicked!");
		marker.showInfoWindow();
		viewModel.setSelectedMarker(marker);
		showMarkerInfo(marker);
		// Returning true consumes the event, so the map skips its default camera move and info
		// window. That is why showInfoWindow is called explicitly above.
		return true;
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// hide the sliding panel and clear the selection
		if (viewModel.getSelectedMarker() != null) {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			viewModel.setSelectedMarker(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		long duration = System.currentTimeMillis() - startTime;
		// The duration is truncated to whole seconds: 90,500 ms becomes 90. The event is logged
		// before super.onDestroy.
		long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
		
		FirebaseEventLogger.logMapDuration(RoomTrainMapActivity.class.getSimpleName(), seconds,
										   analytics);
		
		super.onDestroy();
	}
	
}
