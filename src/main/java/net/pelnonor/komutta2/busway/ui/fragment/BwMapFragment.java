/*
 * Shows every busway corridor on a Google map, with a sliding panel for details, and times how
 * long the tab stays visible. onCreate gets a fragment-scoped route view model and analytics.
 * onCreateView binds the views, asks for the map asynchronously and subscribes to an
 * activity-scoped location model. When onMapReady runs, it sets up the camera and listeners,
 * stores the map and calls showAllRoutes. That method draws the corridor data whenever it changes,
 * keeping the returned markers and the unique stop names. Marker, map and info-window clicks
 * handle selection, panel hiding and a two-step zoom toggle. setUserVisibleHint and onDestroy feed
 * reportMapDuration.
 */
package net.pelnonor.komutta2.busway.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.busway.viewmodel.BWMapFragmentViewModel;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.draw.BusRouteDrawer;
import net.pelnonor.komutta2.busway.ui.viewmodel.BwMapFragment2ViewModel;
import net.pelnonor.komutta2.util.CameraUtil;
import net.pelnonor.komutta2.util.CityBounds;

/**
 * A simple {@link Fragment} subclass.
 */
public class BwMapFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * This is null until onMapReady. observeLocation and onInfoWindowClick check it before they
     * move the camera.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private BwMapFragment2ViewModel viewModel;
    /**
     * Both maps are replaced on every emission of the corridor LiveData in showAllRoutes.
     */
    private Map<String, CorridorWithNodes> corridorsByName;
    private HashMap<String, Marker> markersByName;

    private SlidingUpPanelLayout slidingPanel;
    /**
     * Set to true when the panel reaches ANCHORED. It is never set back to false in this class.
     */
    private boolean panelAnchored;
    private TextView panelTitle;
    private TextView panelText;
    private ImageButton filterButton;
    private ImageView cameraImage;
    private ImageView nodePicture;

    /**
     * Set by onMarkerClick and cleared by onMapClick, which also hides the panel.
     */
    private Marker selectedMarker;

    private FirebaseAnalytics analytics;
    /**
     * Wall-clock milliseconds when the tab became visible. A value of 0 means no visit is being
     * timed.
     */
    private long visitStartTime;

    /**
     * Rebuilt on every corridor emission. The capacity of 400 only presizes the list and does not
     * limit it.
     */
    private ArrayList<String> corridorNames;

    /**
     * Zoom toggle state. zoomLevel sets the first camera zoom in onMapReady, and onInfoWindowClick
     * switches it between SIZE_SMALL and SIZE_LARGE.
     */
    private boolean isZoomedIn;
    private int zoomLevel = SizeConstants.SIZE_SMALL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_map, container, false);
        // The map fragment is found by R.id.map in the child fragment manager, so this lookup must
        // come after inflation. The map itself arrives later, in onMapReady.
        setupMap();
        bindViews(view);
        observeLocation();
        return view;
    }

    private void setupMap() {
        com.google.android.gms.maps.SupportMapFragment mapFragment =
                (com.google.android.gms.maps.SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map is delivered to onMapReady later, not during this call.
        mapFragment.getMapAsync(this);
    }

    private void bindViews(View view)
    {
        slidingPanel = view.findViewById(R.id.sliding_layout);
        // Only state changes matter here; slide offsets are ignored.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (SlidingUpPanelLayout.PanelState.ANCHORED == newState) {

                    panelAnchored = true;
                }
            }
        });
        // The panel starts hidden, and onMapClick hides it again after a marker is deselected.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        panelTitle = view.findViewById(R.id.txtSlidingTitle);
        panelText = view.findViewById(R.id.txtSlidingText);

        filterButton = view.findViewById(R.id.btnFilter);

        cameraImage = view.findViewById(R.id.imgCamera);
        // Tints the image's current drawable with the primary_dark colour.
        android.support.v4.graphics.drawable.DrawableCompat.setTint(cameraImage.getDrawable(),
                android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_dark));

        nodePicture = view.findViewById(R.id.imgNodePic);
    }


    private void showAllRoutes(final com.google.android.gms.maps.GoogleMap googleMap) {
        // The location is read once per call, from the activity-scoped model observeLocation
        // stores into. Later updates do not redraw routes.
        BWMapFragmentViewModel mapVm = ViewModelProviders.of(getActivity()).get(BWMapFragmentViewModel.class);
        final Location location = mapVm.getUserLocation();
        Log.d("BwMapFragment2", "SHOW ALL BUSWAY ROUTE");
        // The filter button is shown only once routes start being drawn.
        filterButton.setVisibility(View.VISIBLE);
        // Clearing earlier observers first means a repeated call does not leave two observers that
        // both draw every corridor.
        viewModel.getCorridorMap().removeObservers(this);
        viewModel.getCorridorMap().observe(this, new Observer<Map<String, CorridorWithNodes>>() {
            @Override
            public void onChanged(Map<String, CorridorWithNodes> result) {
                corridorsByName = result;
                // The location was captured when showAllRoutes was called. It is null if no fix
                // had been stored yet.
                markersByName = BusRouteDrawer.drawAllCorridors(googleMap, corridorsByName, location);
                corridorNames = new ArrayList<>(400);

                // Only the names of unique main nodes are kept, so a stop shared by several
                // corridors appears once.
                for (RouteNode node : RouteNodeRepository.uniqueMainNodes(corridorsByName))
                {
                    corridorNames.add(node.getNode().getName());
                }
            }
        });

    }


    private void observeLocation()
    {
        final BWMapFragmentViewModel mapVm = ViewModelProviders.of(getActivity()).get(BWMapFragmentViewModel.class);
        // Removing earlier observers keeps a recreated view from adding a second location observer
        // under the same owner.
        mapVm.getRepository().removeObservers(this);
        mapVm.getRepository().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location latLng) {
                Log.d("BwMapFragment2", "onChanged: location updated " + latLng);
                // the first location that comes after the map is ready centres it on the user
                if (googleMap != null && mapVm.getUserLocation() == null)
                    CameraUtil.animateToLocationIfInBounds(googleMap, latLng, CityBounds.MapDefaults.getDefaultBounds(), 10);
                // The location is stored after the null check, so only the first fix, arriving
                // while the map exists, moves the camera.
                mapVm.setUserLocation(latLng);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Reports a visit that is still being timed when the fragment is destroyed.
        reportMapDuration();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This model is scoped to the fragment, unlike BWMapFragmentViewModel, which is scoped to
        // the activity and shared through getActivity().
        viewModel = ViewModelProviders.of(this).get(BwMapFragment2ViewModel.class);
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // No visit is timed until setUserVisibleHint(true) sets a start time.
        if (!getUserVisibleHint()) {
            visitStartTime = 0;
        }
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {

        try {
            // Without location permission this call throws SecurityException. Catching it lets the
            // rest of the map setup run anyway.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("BwMapFragment", "My location layer unavailable", e);
        }

        // This centers the camera to the city
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), zoomLevel));

        // The three calls register this fragment under three different roles.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);

        googleMap.setOnInfoWindowClickListener(this);

        // Until this is stored, onInfoWindowClick(Marker) does nothing.
        this.googleMap = googleMap;
        // showAllRoutes runs after the map field is stored, and it makes the filter button
        // visible.
        this.showAllRoutes(googleMap);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Does nothing when no marker is selected.
        if (selectedMarker != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            selectedMarker = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (this.googleMap != null)
        {
            // Worked example: the first tap, with isZoomedIn false, picks SIZE_LARGE and sets the
            // flag to true. The next tap picks SIZE_SMALL and sets it back to false. Each tap
            // centres the camera on the tapped marker.
            zoomLevel = isZoomedIn
                    ? SizeConstants.SIZE_SMALL
                    : SizeConstants.SIZE_LARGE;
            isZoomedIn = !isZoomedIn;
            this.googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("BwMapFragment2", "Marker clicked!");
        marker.showInfoWindow();
        selectedMarker = marker;
        // Returning true consumes the event, so the map's default centring and info window do not
        // run. That is why showInfoWindow is called explicitly above.
        return true;
    }


    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);
        if (menuVisible) {
            // true starts a new timed visit; false reports the visit that just ended.
            visitStartTime = System.currentTimeMillis();
        } else {
            reportMapDuration();
        }
    }

    private void reportMapDuration()
    {
        // Record the tab visit duration
        if (visitStartTime > 0) {
            // The difference is truncated to whole seconds, so 90,500 ms becomes 90.
            long duration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - visitStartTime);
            Log.d("BwMapFragment2", "setUserVisibleHint: map duration: " + duration);
            net.pelnonor.komutta.util.FirebaseEventLogger
                    .logMapDuration("BwMapFragment2", duration, analytics);
            // Resetting the start time stops a later onDestroy or hide from reporting the same
            // visit twice.
            visitStartTime = 0;
        }
    }

}
