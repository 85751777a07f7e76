/*
 * Shows the stops passed in the launching intent as markers on a map, lets the user pick one, and
 * draws a straight red line from the user's location to the picked stop on each location update.
 * onCreate sets up the view model, the location observer, the hidden sliding panel and the
 * asynchronous map load. onMapReady then adds markers from the "nodes" or "nearbies" extra. The
 * view model holds the marker-to-RouteNode map and the selected marker, which the click handlers
 * and the search button share. The search button opens the train or busway screen for the selected
 * stop's type, and the time the screen was open is logged to analytics in seconds.
 */
package net.pelnonor.komutta2.main.ui.map;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.ui.RoomTabbedBuswayActivity;
import net.pelnonor.komutta2.main.ui.viewmodel.RoomNearByMapActivityViewModel;
import net.pelnonor.komutta2.train.ui.RoomTabbedTrainActivity;
import net.pelnonor.komutta2.util.CityBounds;

public class RoomNearByMapActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private static final String TAG = "RoomNearByMapActivity";
    private RoomNearByMapActivityViewModel viewModel;
    private GoogleMap map;
    /**
     * Starts at the small size; it sets the first camera zoom and is then switched by info window
     * clicks.
     */
    private int zoomLevel = SizeConstants.SIZE_SMALL;
    private TextView titleView;
    private SlidingUpPanelLayout slidingLayout;
    private long startTime;
    private FirebaseAnalytics analytics;
    /**
     * Tracks which of the two zoom levels is current; false at start matches SIZE_SMALL.
     */
    private boolean zoomedIn;

    /**
     * Draws a line from the given location to the selected marker, and only when one is selected;
     * it does not move the camera.
     */
    private void moveToLocation(Location location) {
        if (viewModel.getSelectedMarker() != null) {
            LatLng from = new LatLng(location.getLatitude(), location.getLongitude());
            drawRoute(map, from, viewModel.getSelectedMarker().getPosition());
        }
    }

    /**
     * Turns each node into a shelter-icon marker titled with the node name and with the formatted
     * distance as snippet. Each marker is mapped to its RouteNode in the view model so clicks and
     * the search button can look it up.
     */
    private void addNodeMarkers(GoogleMap map, int selectedPos,  List<RouteNode> nodes) {
        Log.d(TAG, "NODES NEAR ME LIST " + nodes.size());
        if (nodes != null) {
            BitmapDescriptor ic = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
            Marker selectedMarker = null;
            for (int i = 0; i < nodes.size(); i++) {
                RouteNode o = nodes.get(i);
                Log.d(TAG, "Node " + o.getNode().getName());
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(o.getNode().getLatLng())
                        .icon(ic)
                        .title(o.getNode().getName())
                        .snippet(net.pelnonor.komutta.helper.DistanceFormatter.formatDistance(o.getNode().getDistance())));
                viewModel.getRouteNodes().put(marker, o);
                // Only the marker at index selectedPos is selected; for example, selectedPos 2
                // selects the third node, while the default -1 or an out-of-range value selects
                // none.
                if (i == selectedPos) {
                    viewModel.setSelectedMarker(marker);
                    selectedMarker = marker;
                }
            }
            // The info window and panel are shown after the loop, so at most one marker is opened.
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
                showMarkerTitle(selectedMarker);
            }
        }
    }

    /**
     * Each call adds a new two-point geodesic polyline that is 4 px wide and red.
     */
    private void drawRoute(GoogleMap map, LatLng from, LatLng to) {
        PolylineOptions polyline = new PolylineOptions().geodesic(true)
                .width(4.0F).color(Color.RED);
        polyline.add(from);
        polyline.add(to);
        map.addPolyline(polyline);
    }


    /**
     * The "nodes" extra takes priority, and "nearbies" is read only when it is absent. Both lists
     * use the same "selectedPos" extra, which defaults to -1.
     */
    private void addMarkersFromIntent(GoogleMap map) {
        int selectedMarkerPosition = getIntent().getIntExtra("selectedPos", -1);
        ArrayList<RouteNode> nodes = getIntent().getParcelableArrayListExtra("nodes");
        if (nodes != null) {
            addNodeMarkers(map, selectedMarkerPosition, nodes);
        } else {
            ArrayList<NearBy> nearBies = getIntent().getParcelableArrayListExtra("nearbies");
            addNearByMarkers(map, selectedMarkerPosition, nearBies);
        }
    }

    /**
     * Works like addNodeMarkers but unwraps each NearBy to its RouteNode; a null list adds no
     * markers and logs a size of 0.
     */
    private void addNearByMarkers(GoogleMap map, int selectedMarkerPosition,  List<NearBy> nearbies) {
        Log.d(TAG, "Nearbies NEAR ME LIST " + (nearbies != null ? nearbies.size() : 0));
        if (nearbies != null) {
            BitmapDescriptor ic = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
            Marker selectedMarker = null;
            for (int i = 0; i < nearbies.size(); i++) {
                NearBy nearBy = nearbies.get(i);
                RouteNode routeNode = nearBy.getRouteNode();
                Log.d(TAG, "Node " + routeNode.getNode().getName());
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(routeNode.getNode().getLatLng())
                        .icon(ic)
                        .title(routeNode.getNode().getName())
                        .snippet(net.pelnonor.komutta.helper.DistanceFormatter.formatDistance(routeNode.getNode().getDistance())));
                viewModel.getRouteNodes().put(marker, routeNode);
                if (i == selectedMarkerPosition) {
                    viewModel.setSelectedMarker(marker);
                    selectedMarker = marker;
                }
            }
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
                showMarkerTitle(selectedMarker);
            }
        }
    }

    /**
     * Fills the panel with "title - snippet", which is the stop name and its distance, and moves
     * the panel from HIDDEN to COLLAPSED so that its header appears.
     */
    private void showMarkerTitle(Marker marker) {
        titleView.setText(marker.getTitle() + " - " + marker.getSnippet());
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void initAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.menu_map));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * The observer is bound to the activity lifecycle and may fire before the map is ready;
     * onMapReady covers that case.
     */
    private void observeLocation() {
        viewModel.getLocation().observe(this, new Observer<Location>(){
            @Override
            public void onChanged(Location location) {
                Log.d(TAG, "onChanged: location updated " + location);
                moveToLocation(location);
            }
        });
    }

    private void setupSlidingPanel() {
        slidingLayout = findViewById(R.id.sliding_layout);
        // The panel stays hidden until a marker is selected.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        titleView = (TextView) findViewById(R.id.txtSlidingTitle);
    }

    /**
     * getMapAsync calls onMapReady later, and the map field stays null until then.
     */
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The my-location layer needs location permission; without it the SecurityException is
        // logged and the map still works.
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("RoomNearByMapActivity", "My location layer unavailable", e);
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getDefaultTarget(), zoomLevel));
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // The map is stored before markers are added, and onInfoWindowClick relies on it being
        // non-null.
        this.map = map;
        addMarkersFromIntent(map);
        // a location that came before the map gets its line to the selected stop now
        if (viewModel.getLocation().getValue() != null) moveToLocation(viewModel.getLocation().getValue());
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the selection and hides the panel; if nothing is selected it
        // does nothing.
        if (viewModel.getSelectedMarker() != null) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            this.viewModel.setSelectedMarker(null);
        }
    }

    @Override
    public void onInfoWindowClick(Marker lastSelectedMarker) {

        if (map != null) {
            // Toggles between the two zoom levels around the marker
            zoomLevel = zoomedIn ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            // Example: the first click gives SIZE_LARGE and sets zoomedIn to true, and the next
            // click gives SIZE_SMALL and sets it back to false.
            zoomedIn = !zoomedIn;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastSelectedMarker.getPosition(), zoomLevel));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG, "Marker clicked!");

        marker.showInfoWindow();

        viewModel.setSelectedMarker(marker);

        showMarkerTitle(marker);

        return true;
    }

    @Override
    public void onClick(View v) {
        // Resolves the selected marker to its RouteNode. A STATION opens the train screen with
        // "from_station", and a SHELTER opens the busway screen with "from_shelter", each carrying
        // the stop name. Any other type leaves intent null, so nothing is started.
        if (v.getId() == R.id.btnSearchFromMap) {
            Marker selectedPos = viewModel.getSelectedMarker();
            RouteNode pointMarker = viewModel.getRouteNodes().get(selectedPos);
            Intent intent = null;
            String fromKey = null;
            switch (pointMarker.getType()) {
                case STATION:
                    intent = new Intent(this, RoomTabbedTrainActivity.class);
                    fromKey = "from_station";
                    break;
                case SHELTER:
                    intent = new Intent(this, RoomTabbedBuswayActivity.class);
                    fromKey = "from_shelter";
                    break;
            }
            if (intent != null)  {
                intent.putExtra(fromKey, pointMarker.getNode().getName());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_near_by);

        // The view model must exist before observeLocation and the map callbacks use it.
        viewModel = ViewModelProviders.of(this).get(RoomNearByMapActivityViewModel.class);

        setupToolbar();

        observeLocation();

        setupSlidingPanel();

        setupMap();

        initAds();

        // Marks the start of the period reported in onDestroy.
        startTime = System.currentTimeMillis();
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - startTime;
        // Truncates to whole seconds; for example, 95400 ms becomes 95.
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        FirebaseEventLogger.logMapDuration(RoomNearByMapActivity.class.getSimpleName(), diffSeconds, analytics);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home goes to the main menu as a fresh activity. True is returned for every item, so
        // other items are also reported as handled.
        if (itemId == android.R.id.home) {
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }

        return true;
    }
}
