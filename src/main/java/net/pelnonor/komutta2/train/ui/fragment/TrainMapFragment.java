/*
 * Shows train stations as markers on a map, focuses the camera on a station chosen elsewhere in
 * the activity, and reports how long the map was visible. onCreate gets a fragment-scoped view
 * model that holds the markers and the selected marker, plus an activity-scoped one that carries
 * the chosen station id. onCreateView requests the map asynchronously, sets up the hidden sliding
 * panel and subscribes to station choices. onMapReady then stores the map and subscribes to the
 * station data, which draws the markers. zoomLevel is shared by the first camera move, by focusing
 * on a station and by the info-window zoom toggle, so a toggle also changes how close later focus
 * moves go.
 */
package net.pelnonor.komutta2.train.ui.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.transit.line.TrainLine;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.util.CityBounds;
import net.pelnonor.komutta2.train.map.StationMarkers;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomTrainMapFragmentViewModel;
import net.pelnonor.komutta2.train.ui.viewmodel.TrainTabSharedViewModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrainMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * This is null until onMapReady runs. Code that can run earlier (focusNode, onInfoWindowClick)
     * checks it before use.
     */
    private GoogleMap map;

    /**
     * Wall-clock milliseconds when the map last became visible, or 0 when no visible period is
     * being timed.
     */
    private long visibleSince;

    private FirebaseAnalytics analytics;

    private RoomTrainMapFragmentViewModel viewModel;

    private TrainTabSharedViewModel sharedViewModel;

    private SlidingUpPanelLayout slidingPanel;

    private TextView titleText;

    private TextView bodyText;

    private ImageButton filterButton;

    private ImageView cameraIcon;

    private ImageView nodePicture;

    //default zoom level
    private int zoomLevel = SizeConstants.SIZE_SMALL;

    /**
     * False means the next info-window click zooms to SIZE_LARGE, and true means it zooms back to
     * SIZE_SMALL.
     */
    private boolean zoomToggled;

    private boolean panelAnchored;

    /**
     * The station lookup currently being observed, kept so the next focusNode call can stop
     * observing it.
     */
    private LiveData<TrainStation> liveStation;


    /**
     * Each call observes a new LiveData from getStation and stops observing the previous one.
     * The camera uses whatever zoomLevel is current.
     */
    private void focusNode(final GoogleMap map, String stationId) {

        // Dropping the old lookup stops a slower earlier result from moving the camera after a
        // newer station has been chosen.
        if (liveStation != null) {
            liveStation.removeObservers(this);
        }
        liveStation = viewModel.getStation(stationId);
        liveStation.observe(this, new Observer<TrainStation>() {
            @Override
            public void onChanged(TrainStation trainStation) {
                Node node = Node.toNode(trainStation);
                // instanceof is false for null, so a station that converts to no node moves
                // nothing; nor does a search made before the map is ready.
                if (node instanceof Node && map != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(node.getLatLng(), zoomLevel));
                    String nodeName = node.getName();

                    // Markers are keyed by node name. A station whose name is not a key, or a search
                    // before the markers are drawn, gets the camera move but no selection.
                    Marker marker = viewModel.getMarkers() != null ? viewModel.getMarkers().get(nodeName) : null;

                    if (marker != null) {
                        viewModel.setSelectedMarker(marker);
                        Log.d("RoomTrainMapFragment", "Marker title: " + nodeName);
                        marker.showInfoWindow();
                    }
                }
            }
        });

    }


    /**
     * Send train map duration to firebase
     * */
    private void logVisibleDuration() {
        //log duration to analytics
        if (visibleSince > 0) {
            // The difference is truncated to whole seconds. For example, visibleSince 1000000 and
            // a current time of 1045500 give 45500 ms, which is logged as 45.
            long duration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - visibleSince);
            Log.d("RoomTrainMapFragment", "setUserVisibleHint: map duration: " + duration);
            FirebaseEventLogger.logMapDuration("RoomTrainMapFragment", duration, analytics);
            // Resetting to 0 ensures that a hide followed by onDestroy logs the period only once.
            visibleSince = 0;
        }
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // The callback is onMapReady, and the map field stays null until it runs.
        mapFragment.getMapAsync(this);

    }


    private void initPanel(View rootView) {
            /* initialize sliding panel */
        slidingPanel = rootView.findViewById(R.id.sliding_layout);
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
        // The panel starts hidden. In this class it is only ever hidden again, in onMapClick.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        titleText = rootView.findViewById(R.id.txtSlidingTitle);
        bodyText = rootView.findViewById(R.id.txtSlidingText);
        filterButton = rootView.findViewById(R.id.btnFilter);
        cameraIcon = rootView.findViewById(R.id.imgCamera);
        // The camera icon's drawable is tinted with primary_dark.
        DrawableCompat.setTint(cameraIcon.getDrawable(), ContextCompat.getColor(getContext(), R.color.primary_dark));

        nodePicture = rootView.findViewById(R.id.imgNodePic);

    }

    private void observeMarkers(final GoogleMap map) {
        // Clearing first means a second onMapReady does not add another observer, which would draw
        // every marker twice.
        viewModel.getStationMap().removeObservers(this);
        viewModel.getStationMap().observe(this, new Observer<Map<String, TrainLine>>() {
            @Override
            public void onChanged(Map<String, TrainLine> nodes) {
                //create station markers
                HashMap<String, Marker> markers = StationMarkers.createMarkers(map, nodes);

                viewModel.setMarkers(markers);
            }
        });
    }

    private void initPlaceholder() {
    }


    private void observeSearchCriteria() {
        // Observers are owned by the fragment, not its view, so they outlive a recreated view.
        // Removing them first keeps one observer when onCreateView runs again.
        sharedViewModel.getSelectedStation().removeObservers(this);
        sharedViewModel.getSelectedStation().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String stationId) {
                Log.d("RoomTrainMapFragment", "onChanged: Receiving seach criteria " + stationId);
                // Uses the map field, which is assigned in onMapReady; focusNode skips a null map.
                focusNode(map, stationId);
            }
        });
    }


    /**
     * Order matters: the map is requested before the station subscription. A station that arrives
     * before the map is ready is skipped by focusNode, not queued.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_train_map, container, false);

        initMap();

        initPanel(rootView);

        initPlaceholder();

        observeSearchCriteria();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Logs a visible period still open when the fragment is destroyed.
        logVisibleDuration();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(RoomTrainMapFragmentViewModel.class);
        // Scoped to the host activity, so any fragment of that activity sees the same selected
        // station.
        sharedViewModel = ViewModelProviders.of(getActivity()).get(TrainTabSharedViewModel.class);

        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // Not timing until setUserVisibleHint(true) marks the map visible.
        if (!getUserVisibleHint()) {
            visibleSince = 0;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // This throws SecurityException when location permission has not been granted.
            // Catching it lets the rest of the map setup run without the location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("TrainMapFragment", "My location layer unavailable", e);
        }
        // The first view is the city centre at the current zoomLevel.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.getCenter(), this.zoomLevel));

        //set map click listener
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        // The field is set only after the listeners are in place. From this point focusNode can
        // move the camera.
        map = googleMap;

        observeMarkers(googleMap);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // This only acts when a marker is selected. It hides the panel and clears the selection,
        // and a click with nothing selected changes nothing.
        if (viewModel.getSelectedMarker() != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            viewModel.setSelectedMarker((Marker) null);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            //toggle between the default and the close zoom level
            zoomLevel = zoomToggled ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            zoomToggled = !zoomToggled;
            // Move camera.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
        }

    }


    /**
     * Marker clicked controller. Selects the clicked marker.
     *
     * @param marker clicked marker
     * @return always true
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("RoomTrainMapFragment", "Marker clicked!");
        marker.showInfoWindow();
        viewModel.setSelectedMarker(marker);

        // Returning true consumes the click, so the map's default centring and info window are
        // skipped. That is why showInfoWindow is called explicitly above.
        return true;
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        // Becoming visible starts the timer, and becoming hidden logs the elapsed time and resets
        // it.
        super.setUserVisibleHint(visible);
        if (visible) {
            visibleSince = System.currentTimeMillis();
        } else {
            logVisibleDuration();
        }
    }

}
