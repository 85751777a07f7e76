/*
 * Lets the user pick a station from a map. A fixed marker in the middle of the screen marks the
 * point under the camera, and the near-pin button turns that point into a pin, asks the view model
 * for nearby route nodes, and draws a titled marker and a dotted red line to each one. Tapping a
 * station marker shows its name and formatted distance in a sliding panel and saves the marker in
 * the view model; the pick button then returns that marker's title as the "station_name" extra
 * with RESULT_OK. The back key or a place chosen in the search box leaves pin mode, which clears
 * the drawings and brings back the center marker. The GoogleMap is kept in the view model from
 * onMapReady until onDestroy, and the drawing and click methods read it from there.
 */
package net.pelnonor.komutta2.train.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.common.util.DisplayUtils;
import net.pelnonor.komutta.helper.DistanceFormatter;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdHelper;
import net.pelnonor.komutta.util.Constants;
import net.pelnonor.komutta2.util.CityBounds;
import net.pelnonor.komutta2.main.map.style.MapStyleUtils;
import net.pelnonor.komutta2.train.ui.viewmodel.NearPinMapActivityViewModel;

/**
 * The activity is its own listener: onMapReady registers it for map and marker taps, and onClick
 * handles the two buttons by view id.
 */
public class NearPinMapActivity extends AppCompatActivity implements View.OnClickListener,
												 GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
	//map, overlay
	private int mapZoomLevel = Constants.MAP_ZOOM_LEVEL;

	// location, station set
	private NearPinMapActivityViewModel viewModel;

	//interface
	// map marker
	private ImageView markerImage; // center map marker image
	/**
	 * Holds the fixed center marker, which is hidden while pin mode shows a real pin marker and
	 * shown again when pin mode ends.
	 */
	private LinearLayout centerMarkerLayout;
	// sliding panel
	private SlidingUpPanelLayout slidingLayout;
	/**
	 * Panel title and subtitle, filled from the tapped marker's title and snippet.
	 */
	private TextView slidingTitleText, slidingSubtitleText;
	// area near pin point
	private boolean pinModeActive;

	// -----------
	private LatLngBounds computeBounds(List<RouteNode> stationNames) {
		// Builds the smallest box that holds every node's position. LatLngBounds.Builder.build
		// throws IllegalStateException when no point was included, so the list passed in must not
		// be empty, and showNearbyPins checks this before calling.
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for(RouteNode stationName : stationNames ) {
			LatLng stationLatLng = stationName.getNode().getLatLng();
			builder.include(stationLatLng);
		}
		return builder.build();
	}
	// -------------------------------------------------------
	private void addStationMarkers(LatLng point, List<RouteNode> stationNames) {

		// Each node gets a marker titled with its name and with its formatted distance as snippet;
		// that title is what onMarkerClick shows and what the pick button returns.
		GoogleMap map = viewModel.getMap();
		// One dotted pattern is shared by all the lines drawn in this loop.
		List<PatternItem> stylePattern = MapStyleUtils.createDotPattern();

		for ( RouteNode stationName : stationNames ){

			LatLng stationLatLng = LocationHelper.toLatLng(
							stationName.getNode().getLocation());

			map.addMarker(new MarkerOptions()
					.title(stationName.getNode().getName())
					.snippet(DistanceFormatter.formatDistance(
							stationName.getNode().getDistance()))
					.position(stationLatLng));

			// line from the pin to the station
			map.addPolyline(new PolylineOptions()
					.pattern(stylePattern)
					.width(4.0F)
					.geodesic(true)
					.color(Color.RED)
					.add(point)
					.add(stationLatLng));
		}
	}
	// -------------------------------------------------------
	private void returnStationResult(String stationName) {
		// Hands the chosen name back to the calling activity under the "station_name" key and
		// closes this screen.
		Intent result = new Intent();
		result.putExtra("station_name", stationName);
		setResult(RESULT_OK,result);
		finish();
	}
	// -------------------------------------------------------
	private void setupPlaceAutocomplete(final GoogleMap map) {
		// The search fragment comes from the framework fragment manager, while the map fragment
		// comes from the support fragment manager.
		PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
				getFragmentManager().findFragmentById(R.id.aucPlaces);
		autocompleteFragment.setOnPlaceSelectedListener(
				new PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(Place place) {
				Log.i("NearPinMapActivity", "Animate to Place: " + place.getName());
				// Need to exit near pin mode if it is active
				if( pinModeActive ) {
					// Leaving pin mode first removes the pin, the station markers and the lines
					// and restores the center marker, so the camera reaches the searched place
					// with no old overlays left.
					exitPinMode();
				}
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						place.getLatLng(), mapZoomLevel));
			}

			@Override
			public void onError(Status status) {
				Log.e("NearPinMapActivity", "An error occurred: " + status);
			}
		});

		// Biases suggestions toward the default city bounds; places outside them can still be
		// offered.
		autocompleteFragment.setBoundsBias(CityBounds.MapDefaults.getDefaultBounds());
	}
	// -------------------------------------------------------
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.choose));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}
	// -------------------
	private void setupSlidingPanel(){

		// sliding layout
		slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				if ( newState == SlidingUpPanelLayout.PanelState.ANCHORED ) {
				}
			}
		});
		// The panel stays hidden until a station marker is tapped.
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}
	// -------------------
	private void setupAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdHelper.INSTANCE.initAds(mAdView);
	}
	// -------------------
	private void setupMap() {
		// setup the map
		SupportMapFragment fragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Setup continues in onMapReady once the fragment's map is ready; until then the view
		// model holds no map from this activity.
		fragment.getMapAsync(this);
	}
	// -------------------
	private void subscribeToStations()
	{
		Log.d("NearPinMapActivity", "subscribeToStations: ");
		viewModel.getRouteNodes().observe(this, new Observer<List<RouteNode>>() {
			@Override
			public void onChanged(List<RouteNode> ts) {
				// A null emission is ignored, which leaves the nodes already stored in the view
				// model in place.
				if(ts == null ) return;

				viewModel.setRouteNodes(ts);
			}
		});
	}
	// -------------------
	private void hidePanel(){
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}
	// -------------------
	private void showNearbyPins(){

		final GoogleMap map = viewModel.getMap();
		// Set before drawing so that the back key and a place search know there is a pin to clear.
		pinModeActive = true;

		// get pin marker and location
		LatLng point = map.getCameraPosition().target;
		// The camera target is the point under the fixed center marker; it becomes the pin and is
		// saved so that exitPinMode can move back to it.
		viewModel.setPin(point);
		Location location = LocationHelper.toLocation(point);

		// Removes earlier pins, station markers and lines, so repeated presses never stack
		// drawings on top of each other.
		map.clear();

		// hide the center marker
		centerMarkerLayout.setVisibility(View.INVISIBLE);
		// draw a marker
		MarkerOptions markerOptions = new MarkerOptions()
				.icon(BitmapDescriptorFactory.defaultMarker(240.0F))
				.position(point);

		// The pin marker has no title, so onMarkerClick ignores taps on it.
		map.addMarker(markerOptions);

		// find nearby stations
		List<RouteNode> stationNames =
				viewModel.findNearbyNodes(location);

		// draw information markers for given point
		addStationMarkers(point, stationNames);

		// fit the camera to the nearby stations
		if ( !stationNames.isEmpty() ) {
			// Fits all nearby stations on screen with a 12 dp margin converted to pixels. This is
			// skipped for an empty list because computeBounds cannot build bounds from no points,
			// and the pin itself is not added to the bounds.
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(
					computeBounds(stationNames),
					DisplayUtils.dpToPx(12,
							getResources().getDisplayMetrics())));
		}
	}
	// -------------------
	private void exitPinMode() {
		final GoogleMap map = viewModel.getMap();
		// Removes the pin, station markers and lines that showNearbyPins drew.
		map.clear();
		// move back to the pin
		LatLng pin = viewModel.getPin();
		// The camera moves back only when a pin was saved.
		if ( pin != null ){
			map.animateCamera(CameraUpdateFactory.newLatLng(pin));
		}
		// remove the pin
		viewModel.setPin((LatLng) null);
		// set pin mode off
		pinModeActive = false;

		// show the center pin again
		centerMarkerLayout.setVisibility(View.VISIBLE);
		// The panel is hidden because the marker it described has been cleared.
		hidePanel();
	}

	// -------------------------------------------------------
	//callback for map
	@Override
	public void onMapReady(final GoogleMap map) {
		// Stored first, because every other method here reads the map from the view model.
		viewModel.setMap(map);

		try {
			// This needs location permission; without it the SecurityException is logged and the
			// map still opens, just without the my-location layer.
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.w("NearPinMapActivity", "My location layer unavailable", e);
		}

		// move camera
		map.moveCamera(
				CameraUpdateFactory.newLatLngZoom(
						CityBounds.MapDefaults.getCenter(), mapZoomLevel));

		// marker and map click listeners
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);

		// setup search
		setupPlaceAutocomplete(map);
	}
	// -------------------

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map forgets the saved marker, so the pick button does nothing until a
		// station marker is tapped again.
		viewModel.setPinMarker((Marker) null);
		hidePanel();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// marker clicked, bring up
		// sliding panel and move map to marker

		// markers without a title are ignored
		if( marker.getTitle() == null ) {
			// Returning true consumes the tap, so the map does not run its default info window or
			// camera move for the untitled pin marker.
			return true;
		}

		// bring up sliding panel
		slidingTitleText.setText(marker.getTitle());
		slidingSubtitleText.setText(marker.getSnippet());
		// COLLAPSED brings the panel up from its HIDDEN state.
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        final GoogleMap map = viewModel.getMap();
		map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

		// save the marker
		viewModel.setPinMarker(marker);

		// Returning true suppresses the map's default handling; the camera move is done above
		// instead.
		return true;
	}

	// -------------------
	@Override
	public void onBackPressed() {
		// we are currently looking near pin points
		if ( pinModeActive ) {
			// In pin mode, back only clears the pin and keeps this screen open; otherwise the
			// activity closes as usual.
			exitPinMode();
		} else {
			super.onBackPressed();
		}
	}

	// -------------------
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v) {

		switch (v.getId() ){

			case R.id.btnShowNearPickPoint:
				showNearbyPins();
				break;

			case R.id.btnPick:
				// get the marker from the sliding panel
			    Marker marker = viewModel.getPinMarker();
				if (marker!=null) {
					// Returns the title of the last tapped station marker; when no marker is
					// saved, the press is ignored.
					returnStationResult(marker.getTitle());
				}
				break;
		}


	}
	// -------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_pin_map);

		// setup marker image
		this.markerImage = (ImageView) findViewById(R.id.imgMarker);

		Bitmap myImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_pin);
		this.markerImage.setImageBitmap(myImg);

		// the center marker layout
		centerMarkerLayout = (LinearLayout) findViewById(R.id.llCenterMarker);

		// sliding panel content
		slidingTitleText = (TextView) findViewById(R.id.txtSlidingTitle);
		slidingSubtitleText = (TextView) findViewById(R.id.txtSlidingText);

		// The view model is fetched before setupMap and subscribeToStations, because onMapReady
		// and the station observer both write into it.
		viewModel = ViewModelProviders.of(this)
				.get(NearPinMapActivityViewModel.class);

		setupToolbar();
		setupSlidingPanel();
		setupAds();
		setupMap();
		subscribeToStations();
	}

	@Override
	protected void onDestroy() {
		// The map belongs to this activity's fragment; drop it so a recreated activity waits for its own.
		viewModel.setMap(null);
		super.onDestroy();
	}
}
