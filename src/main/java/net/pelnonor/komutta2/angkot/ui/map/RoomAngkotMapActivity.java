/*
 * Shows one angkot vehicle's route on a Google map, with markers for its nodes, and can focus on
 * one node named by the launching intent. Loading is chained: onCreate asks for the map,
 * onMapReady starts observeVehicle with the vehicle_name and vehicle_no extras, a non-null vehicle
 * triggers observeRouteWithNodes, which draws the route, and when a selected_node extra is present
 * observeSelectedNode moves the camera to that node and opens its marker's info window. The shared
 * zoomLevel feeds every camera move, and info-window clicks flip it between two sizes. Time on
 * screen is measured from onCreate and logged to Firebase Analytics in onDestroy.
 */
package net.pelnonor.komutta2.angkot.ui.map;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.angkot.data.AngkotRoute;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.map.AngkotRouteDrawer;
import net.pelnonor.komutta2.angkot.ui.viewmodel.RoomAngkotMapActivityViewModel;
import net.pelnonor.komutta2.util.location.MapDefaults;

public class RoomAngkotMapActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Zoom used for the starting camera, for jumps to the selected node and for info-window zooms;
     * it starts small and onInfoWindowClick rewrites it.
     */
    private int zoomLevel = SizeConstants.SIZE_SMALL;
    /**
     * False until the first info-window click, so that click picks the large zoom.
     */
    private boolean zoomToggle;
    private FirebaseAnalytics analytics;
    private long startTimeMillis;
    /**
     * Stays null until onMapReady stores it, which is why onInfoWindowClick checks it.
     */
    private GoogleMap map;
    private SlidingUpPanelLayout slidingPanel;
    private TextView slidingTitleView;
    private TextView slidingTextView;
    private RoomAngkotMapActivityViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Obtained before the map is requested because every map callback and observer reads it;
        // ViewModelProviders returns the same instance across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this).get(RoomAngkotMapActivityViewModel.class);

        setupToolbar();
        bindPanelViews();
        initMap();
        initAds();

        // Start of the on-screen time that onDestroy reports.
        startTimeMillis = System.currentTimeMillis();
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    }

    /**
     * The drawer keys markers by marker id, so the node's marker is found by its title, the node
     * name. If no marker matches, the selection is cleared to null.
     */
    private void observeSelectedNode(HashMap<String, Marker> markers, String selectedNodeId, GoogleMap
            googleMap) {
        viewModel.loadNode(selectedNodeId).observe(this, new Observer<AngkotRoute>() {
            @Override
            public void onChanged(AngkotRoute entity) {
                Node selectedNode = Node.toNode(entity);
                // When Node.toNode gives null, the camera and the selection are left as they are.
                if (selectedNode != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedNode.getLatLng(),
                            zoomLevel));
                    String markerTitle = selectedNode.getName();
                    Marker selectedMarker = null;
                    // Every marker is compared, so with duplicate titles the last match in the
                    // map's iteration order wins.
                    for (Marker m : markers.values()) if (markerTitle.equals(m.getTitle())) selectedMarker = m;
                    viewModel.setSelectedMarker(selectedMarker);
                    Log.d("RoomAngkotMapActivity", "Marker title: " + markerTitle);
                    if (selectedMarker != null) selectedMarker.showInfoWindow();
                }
            }
        });
    }

    private void observeRouteWithNodes(final AngkotStop ang, final GoogleMap googleMap) {
        viewModel.loadRouteWithNodes(ang).observe(this, new Observer<AngkotRouteWithNodes>() {
            @Override
            public void onChanged(AngkotRouteWithNodes routeWithNodes) {
                Log.d("RoomAngkotMapActivity", "Route with nodes size: " + routeWithNodes.getMain()
                        .size());
                // drawRoute returns the markers it placed, and that map is the only lookup table
                // observeSelectedNode gets; this runs again on every new value the LiveData emits.
                HashMap<String, Marker> markers = AngkotRouteDrawer.drawRoute(googleMap, routeWithNodes);
                String selectedNodeId = getIntent().getStringExtra("selected_node");
                // Both a missing and an empty selected_node extra mean no node to focus, so the
                // camera stays where onMapReady put it.
                if (selectedNodeId != null && !"".equals(selectedNodeId)) {
                    observeSelectedNode(markers, selectedNodeId, googleMap);
                }
            }
        });
    }

    private void observeVehicle(final GoogleMap googleMap) {
        String vehicleName = getIntent().getStringExtra("vehicle_name");
        String vehicleNo = getIntent().getStringExtra("vehicle_no");

        viewModel.loadVehicle(vehicleName, vehicleNo).observe(this, new Observer<AngkotStop>() {
            @Override
            public void onChanged(AngkotStop vehicle) {
                // A null vehicle stops the chain here, so no route is drawn and no node is
                // focused.
                if (vehicle == null) return;

                observeRouteWithNodes(vehicle, googleMap);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.menu_map));
        // The Up arrow shown here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void bindPanelViews() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Hidden at start; a map click hides it again.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingTitleView = (TextView) findViewById(R.id.txtSlidingTitle);
        slidingTextView = (TextView) findViewById(R.id.txtSlidingText);
    }

    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.angkot_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initMap() {
        // The map arrives later through onMapReady on this activity, so nothing in onCreate may
        // touch the map.
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);
    }

    private void showFilter() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Throws SecurityException when location permission has not been granted; the catch
            // lets the rest of the map setup run without the my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("RoomAngkotMapActivity", "My location layer unavailable", e);
        }
        // Starts at the default center before any route loads; observeSelectedNode later animates
        // away from it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapDefaults.getDefaultCenter(), zoomLevel));

        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        // Read by onInfoWindowClick for its camera moves.
        map = googleMap;

        Log.d("RoomAngkotMapActivity", "Showing angkot map");
        observeVehicle(googleMap);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // The stored marker is cleared too, so a tap on empty map leaves no selection.
        viewModel.setSelectedMarker(null);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            // Alternate between the two zoom levels on each click
            zoomLevel = zoomToggle ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            zoomToggle = !zoomToggle;
            // With zoomToggle starting false, the first click zooms to SIZE_LARGE and sets the
            // flag, the second zooms to SIZE_SMALL and clears it, each time centred on the clicked
            // marker's position.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("RoomAngkotMapActivity", "Marker clicked!");
        // Returning true below stops the map's default marker handling, so the info window is
        // opened by hand here.
        marker.showInfoWindow();
        viewModel.setSelectedMarker(marker);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnFilter) showFilter();
    }

    @Override
    protected void onDestroy() {
        long timeMillis = System.currentTimeMillis() - startTimeMillis;
        // toSeconds truncates, so 95,900 ms is logged as 95 seconds.
        long travelTimeSecond = TimeUnit.MILLISECONDS.toSeconds(timeMillis);
        // Logged before super.onDestroy, keyed by this class's simple name.
        FirebaseEventLogger.logMapDuration(RoomAngkotMapActivity.class.getSimpleName(),
                travelTimeSecond, analytics);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts MainMenu through ActivityUtil.startFreshActivity; any other item does
            // nothing but is still reported as handled by the true below.
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }
        return true;
    }
}
