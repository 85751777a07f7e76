/*
 * Draws all busway corridors and their stop markers on a Google map and logs to Firebase how long
 * the map stayed visible. onCreate fetches the DAOs and the analytics instance. onCreateView
 * subscribes to location updates, asks for the map asynchronously and binds the views. onMapReady
 * configures the map, stores it and draws the routes, using the location held by the
 * activity-scoped BWMapFragmentViewModel at that moment. Timing uses visibleSince: it is set when
 * the fragment becomes visible and consumed by trackVisibleDuration on pause or hide.
 */
package net.pelnonor.komutta.busway.ui.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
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

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.busway.viewmodel.BWMapFragmentViewModel;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.draw.BusRouteDrawer;
import net.pelnonor.komutta2.util.CityBounds;

public class BuswayMapFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Null until onMapReady runs. onInfoWindowClick checks for null before using it.
     */
    private com.google.android.gms.maps.GoogleMap map;
    private SlidingUpPanelLayout slidingPanel;
    private ImageButton filterButton;

    private TextView titleText, descriptionText;
    private ImageView nodePicture, cameraIcon;

    private RouteDao routeDao;
    private CorridorDao corridorDao;
    private NodeDao nodeDao;
    /**
     * panelAnchored becomes true on the first ANCHORED state and is never cleared here. zoomedIn
     * tracks which of the two zoom levels the info-window toggle last applied.
     */
    private boolean panelAnchored, zoomedIn;
    /**
     * Epoch milliseconds at which the current visible interval started. 0 means no interval is
     * open.
     */
    private long visibleSince;

    private FirebaseAnalytics analytics;

    private ArrayList<String> stopNames;
    /**
     * Markers as returned by BusRouteDrawer.drawAllCorridors.
     */
    private HashMap<String, Marker> markers;
    private Marker selectedMarker;

    private Map<String, CorridorWithNodes> corridorNodes;
    /**
     * Used for the first camera position and then updated by each info-window toggle.
     */
    private int zoomLevel = SizeConstants.SIZE_SMALL;

    private void requestMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later, on the main thread. The map child fragment has to be
        // present in the inflated layout.
        mapFragment.getMapAsync(this);
    }

    private void initViews(View v) {
        slidingPanel = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {}

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the ANCHORED state sets the flag. Every other state change leaves it
                // unchanged.
                if (SlidingUpPanelLayout.PanelState.ANCHORED == newState) {
                    panelAnchored = true;
                }
            }
        });
        // The details panel starts hidden. onMapClick hides it again when a marker selection is
        // cleared.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        titleText = (TextView) v.findViewById(R.id.txtSlidingTitle);
        descriptionText = (TextView) v.findViewById(R.id.txtSlidingText);
        filterButton = (ImageButton) v.findViewById(R.id.btnFilter);
        cameraIcon = (ImageView) v.findViewById(R.id.imgCamera);
        android.support.v4.graphics.drawable.DrawableCompat.setTint(cameraIcon.getDrawable(),
                android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_dark));
        nodePicture = (ImageView) v.findViewById(R.id.imgNodePic);
    }

    private void drawAllRoutes(com.google.android.gms.maps.GoogleMap googleMap) {
        // The location is read once, when the routes are drawn. Later updates to the view model do
        // not redraw anything.
        Location location = ViewModelProviders.of(getActivity()).get(BWMapFragmentViewModel.class).getUserLocation();
        Log.d("BwMapFragment", "SHOW ALL BUSWAY ROUTE");
        filterButton.setVisibility(View.VISIBLE);
        corridorNodes = CorridorHelper.getCorridorsWithNodes(this.corridorDao, this.routeDao);

        // The drawer receives the user location along with the corridors.
        markers = BusRouteDrawer.drawAllCorridors(googleMap, corridorNodes, location);
        // 400 is only the starting capacity. The list grows past it if there are more stops.
        stopNames = new ArrayList<>(400);
        // Adds one name for each node returned by uniqueMainNodes, in the order it returns them.
        for (RouteNode node: RouteNodeRepository.uniqueMainNodes(corridorNodes)) {
            stopNames.add(node.getNode().getName());
        }
    }

    private void observeLocation() {
        final BWMapFragmentViewModel viewModel = ViewModelProviders.of(getActivity()).get(BWMapFragmentViewModel.class);
        // onCreateView can run more than once for the same fragment. Removing the earlier
        // observers first keeps observers from piling up, since ones registered with this fragment
        // as owner would otherwise stay until it is destroyed.
        viewModel.getRepository().removeObservers(this);
        viewModel.getRepository().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("BwMapFragment", "onChanged: location updated " + location);
                // Stores the latest fix in the shared view model, where drawAllRoutes reads it.
                viewModel.setUserLocation(location);
            }
        });
    }

    private void trackVisibleDuration() {
        // Logs only when an interval is open. Resetting to 0 afterwards means a second call, such
        // as onPause followed by a hide, logs nothing more.
        if (visibleSince > 0) {
            long delta = System.currentTimeMillis() - visibleSince;
            // toSeconds truncates. For example, a delta of 90500 ms is logged as 90 seconds.
            long duration = TimeUnit.MILLISECONDS.toSeconds(delta);
            Log.d("BwMapFragment", "setUserVisibleHint: map duration: "+duration);
            FirebaseEventLogger.logMapDuration("BwMapFragment", duration, this.analytics);
            visibleSince = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bw_map, container, false);

        observeLocation();

        requestMap();
        initViews(v);
        return v;
    }

    @Override
    public void onPause() {
        trackVisibleDuration();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an interval only if the fragment is visible and none is open, so a resume does
        // not overwrite a start already recorded by setUserVisibleHint.
        if (getUserVisibleHint() && visibleSince == 0) {
            visibleSince = System.currentTimeMillis();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.corridorDao = DatabaseManager.getInstance(getContext()).getCorridorDao();
        this.nodeDao = DatabaseManager.getInstance(getContext()).getNodeDao();
        this.routeDao = DatabaseManager.getInstance(getContext()).getRouteDao();
        this.analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // Cleared so that an interval only starts when setUserVisibleHint(true), or onResume while
        // visible, records the current time.
        visibleSince = 0;
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        try {
            // setMyLocationEnabled throws SecurityException without location permission. Catching
            // it lets the rest of the map setup go ahead without the my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("BuswayMapFragment", "My location layer unavailable", e);
        }
        // The camera starts at the default city centre, at the current zoomLevel.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getCenter(), zoomLevel));
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        // map is stored before drawing. The zoom toggle in onInfoWindowClick does nothing until this has
        // happened.
        map = googleMap;
        drawAllRoutes(googleMap);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the empty map hides the panel only while a marker is selected, then clears the
        // selection.
        if (selectedMarker != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            selectedMarker = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            // The zoom alternates. Starting with zoomedIn false, a click sets SIZE_LARGE and
            // zoomedIn becomes true. The next click goes back to SIZE_SMALL. Each click centres
            // the camera on the marker.
            zoomLevel = zoomedIn ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            zoomedIn ^= true;
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.d("BwMapFragment", "Marker clicked!");

        // Returning true consumes the click, so the map skips its default handling. That is why
        // the info window is shown explicitly here.
        marker.showInfoWindow();
        selectedMarker = marker;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible always restarts the interval, replacing any start time already
        // recorded.
        if (isVisibleToUser) {
            visibleSince = System.currentTimeMillis();
        } else {
            trackVisibleDuration();
        }
    }
}
