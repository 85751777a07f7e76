/*
 * Screen for recording a trip. The user picks a start and a destination through a search dialog,
 * the endpoint markers and route are drawn on a Google map, and the Start and End buttons start
 * and stop the location service. The view model supplies the running trip as LiveData; each change
 * re-subscribes to that trip's point list, and each point not yet drawn gets a map marker. Points
 * that arrive before the map is ready are kept and drawn from onMapReady. The activity listens on
 * the event bus only between onResume and onPause.
 */
package net.pelnonor.komutta2.mytrip.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.KeyboardUtil;
import net.pelnonor.komutta.util.SizeConstants;
import net.pelnonor.komutta2.busway.ui.RoomSelectShelterActivity2;
import net.pelnonor.komutta2.util.CityBounds;
import net.pelnonor.komutta2.mytrip.db.trip.Trip;
import net.pelnonor.komutta2.mytrip.db.trip.TripPoint;
import net.pelnonor.komutta2.mytrip.search.TripSearchDialog;
import net.pelnonor.komutta2.mytrip.engine.MyTripService;
import net.pelnonor.komutta2.mytrip.draw.DrawState;
import net.pelnonor.komutta2.mytrip.map.route.RouteDrawer;
import net.pelnonor.komutta2.mytrip.ui.viewmodel.MyTripActivitiyViewModel;

/**
 * My Trip
 */
public class MyTripActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Receives the chosen endpoint names, their coordinates and the current trip through its
     * setters, and hands back the trip and its route as LiveData.
     */
    private MyTripActivitiyViewModel viewModel;

    private LinearLayout startTripLayout;
    private Button addTripButton;
    private Button endTripButton;
    private TripSearchDialog searchDialog;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Set true the first time the panel reaches ANCHORED and never reset in this class.
     */
    private boolean anchored;
    /**
     * Null until onMapReady; drawFromDb returns early while it is null.
     */
    private GoogleMap map;

    private int mapPadding = SizeConstants.SIZE_SMALL;
    /** The points last read for the running trip, and the ids of those already drawn. */
    private List<TripPoint> tripPoints;
    /**
     * Set.add returns false for an id already present, which is how drawFromDb skips points that
     * already have a marker.
     */
    private final java.util.Set<Integer> drawnPoints = new java.util.HashSet<>();
    /**
     * Kept so its observers can be removed before subscribing to the route of a newer trip.
     */
    private LiveData<List<TripPoint>> tripRoute;


    /**
     * Each point is parsed back from its stored strings; a non-numeric value makes Double.valueOf
     * throw NumberFormatException. A point gets one marker however often the list is read, and
     * points read before the map is ready are drawn from onMapReady.
     */
    private void drawFromDb(List<TripPoint> points) {
        // Stored before the map check, so onMapReady can replay the latest list.
        tripPoints = points;
        if (map == null) return;

        for (TripPoint tp : points) {
            // Example: lists with ids [1,2] and then [1,2,3] add markers for 1 and 2, then only
            // for 3.
            if (!drawnPoints.add(tp.getId())) continue;
            Log.d("MyTripActivity", "drawFromDb: order no " + tp.getOrder());
            final LatLng loc = new LatLng(Double.valueOf(tp.getLatitude()), Double.valueOf(tp.getLongitude()));
            map.addMarker(new MarkerOptions().position(loc));
        }
    }

    private void observeTripPoints() {
        // Without this, the old LiveData would stay observed next to the new one and keep calling
        // drawFromDb.
        if (tripRoute != null) tripRoute.removeObservers(this);
        tripRoute = viewModel.getTripRoute();
        tripRoute.observe(this, new Observer<List<TripPoint>>() {
            @Override
            public void onChanged(List<TripPoint> tripPoints) {
                // A null list is ignored, and the markers already drawn stay on the map.
                if (tripPoints != null) {
                    drawFromDb(tripPoints);
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        // Set the toolbar title
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Not null here, because setSupportActionBar has just installed the toolbar.
        actionBar.setTitle(getString(R.string.my_trip));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void setupSlidingPanel() {
        // Sliding layout
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                             SlidingUpPanelLayout.PanelState newState) {
                // Only the ANCHORED state is tracked; other transitions leave the flag as it is.
                if (SlidingUpPanelLayout.PanelState.ANCHORED == newState) {
                    anchored = true;
                }
            }
        });
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }


    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on the main thread, so nothing that uses map
        // can run before then.
        mapFragment.getMapAsync((com.google.android.gms.maps.OnMapReadyCallback) this);
    }

    private void stopTripService() {
        stopService(new Intent(this, MyTripService.class));
    }

    private void showSearchDialog() {
        // Created once and then reused, so the listener is attached only on the first Add press.
        if (searchDialog == null) {
            searchDialog = TripSearchDialog.newInstance("Search Busway", "");

            searchDialog.setListener(new TripSearchDialog.TripSearchListener() {
                @Override
                public void onStartClicked() {
                    Intent myIntent = new Intent(getApplicationContext(), RoomSelectShelterActivity2.class);
                    // Request code 1 marks the start pick; onActivityResult uses it to fill the
                    // start field.
                    MyTripActivity.this.startActivityForResult(myIntent, 1);

                }

                @Override
                public void onSearch(final String start, final String destination) {
                    Log.d("MyTripActivity", "onSearch: " + start + "," + destination);
                    KeyboardUtil.hideKeyboard(MyTripActivity.this);
                    // The names go to the view model first, because drawRoute reads them back from
                    // there.
                    viewModel.setNames(start, destination);
                    drawRoute();
                }

                @Override
                public void onDestinationClicked() {
                    Intent myIntent = new Intent(getApplicationContext(), RoomSelectShelterActivity2.class);
                    // Request code 2 marks the destination pick.
                    MyTripActivity.this.startActivityForResult(myIntent, 2);
                }
            });
        }
        searchDialog.show(getSupportFragmentManager(), "Search My Trip dialog");
    }

    private void drawRoute() {
        String pickupName = viewModel.getOriginName();
        String destName = viewModel.getDestinationName();

        LatLng pickupLatLng;

        // These two names mean the endpoint was given as coordinates already in the view model.
        // Any other name is passed to geocodeOrigin together with "Busway".
        if ("My Location".equals(pickupName) || "Map Location".equals(pickupName)) {
            pickupLatLng = viewModel.getOrigin();
        } else {
            pickupLatLng = viewModel.geocodeOrigin(pickupName, "Busway");
        }

        // Add a marker at the pickup and draw the route from there
        com.google.android.gms.maps.model.BitmapDescriptor bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory
                .defaultMarker(210.0F);

        // A null coordinate skips both the pickup marker and the route drawing.
        if (pickupLatLng != null) {
            map.addMarker(new MarkerOptions()
                    .position(pickupLatLng)
                    .icon(bitmap));
            RouteDrawer.drawRoute(map, pickupLatLng);
        }

        LatLng destLatLng;
        // Add a marker at the destination
        if ("My Location".equals(destName) || "Map Location".equals(destName)) {
            destLatLng = viewModel.getDestination();
        } else {
            destLatLng = viewModel.geocodeDestination(destName, "Busway");
        }

        bitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory
                .defaultMarker(120.0F);

        // The destination gets only a marker; RouteDrawer is given just the pickup point.
        if (destLatLng != null) {
            map.addMarker(new MarkerOptions()
                    .position(destLatLng)
                    .icon(bitmap));
        }

    }

    private void startTripService() {
        Intent intent = new Intent(this, MyTripService.class);
        // onStartCommand forwards only intents with a non-null action, so without this the service
        // would log an error and start no trip.
        intent.setAction("net.pelnonor.komutta2.mytrip.engine.RECEIVE_POSITION");

        String start = viewModel.getOriginName();
        String destination = viewModel.getDestinationName();
        if ("My Location".equals(start) || "Map Location".equals(start)) {
            // Coordinates are sent only for the two coordinate-based names. The service reads them
            // back under start_latlng and dest_latlng.
            intent.putExtra("start_latlng", viewModel.getOrigin());
        }
        intent.putExtra(ExtraKeys.start, start);

        if ("My Location".equals(destination) || "Map Location".equals(destination)) {
            intent.putExtra("dest_latlng", viewModel.getDestination());
        }
        intent.putExtra(ExtraKeys.destination, destination);

        // On each delivered intent, the service's startTrip first asks the database for a running
        // trip and reuses it when one is returned.
        startService(intent);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // This throws SecurityException when location permission is missing. The map still
            // works, just without the my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.w("MyTripActivity", "My location layer unavailable", e);
        }
        // The camera starts framed on the default city bounds, inset by mapPadding pixels on each
        // side.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(CityBounds.MapDefaults.getDefaultBounds(), mapPadding));
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        // Assigned after setup, so drawFromDb draws nothing until the camera and listeners are in
        // place.
        map = googleMap;
        // Replays points that arrived while map was null; drawnPoints keeps any of them from
        // getting a second marker.
        if (tripPoints != null) drawFromDb(tripPoints);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onInfoWindowClick(Marker i) {

    }

    @Override
    public boolean onMarkerClick(Marker i) {
        // Returning false keeps the default behaviour: the camera centres on the marker and its
        // info window opens.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyTripActivity", "onActivityResult: " + requestCode + "," + resultCode);
        // The result is read only for RESULT_OK, so a cancelled pick leaves the fields and
        // coordinates unchanged.
        if (Activity.RESULT_OK == resultCode) {
            final Bundle bundle = data.getExtras();
            // If the dialog was never created, the picked name and coordinates are both dropped.
            if (searchDialog != null) {
                switch (requestCode) {
                    case 1:
                        // The picker returns the shelter name under "shelter" and its position
                        // under "latlng". Codes 1 and 2 match those sent from showSearchDialog.
                        searchDialog.setStartText(bundle.getString("shelter"));
                        viewModel.setOrigin((LatLng) bundle.getParcelable("latlng"));
                        break;
                    case 2:
                        searchDialog.setDestinationText(bundle.getString("shelter"));
                        viewModel.setDestination((LatLng) bundle.getParcelable("latlng"));
                        break;
                }
            }
        }
    }

    /**
     * Add shows the start layout and the search dialog. Start starts the service and hides
     * everything but the end button. Cancel and End both return to the add button, and only End stops the service.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartTrip:
                // The intent takes the endpoint names and coordinates held by the view model at
                // this moment.
                startTripService();
                addTripButton.setVisibility(View.GONE);
                startTripLayout.setVisibility(View.GONE);
                endTripButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCancelTrip:
                addTripButton.setVisibility(View.VISIBLE);
                startTripLayout.setVisibility(View.GONE);
                endTripButton.setVisibility(View.GONE);
                break;
            case R.id.btnEndTrip:
                addTripButton.setVisibility(View.VISIBLE);
                startTripLayout.setVisibility(View.GONE);
                endTripButton.setVisibility(View.GONE);
                // Stopping the service makes its onDestroy end the running trip on its handler
                // thread.
                stopTripService();
                break;
            case R.id.btnAddTrip:
                addTripButton.setVisibility(View.GONE);
                startTripLayout.setVisibility(View.VISIBLE);
                endTripButton.setVisibility(View.GONE);
                // The trip starts only with the start button, once both ends are chosen.
                showSearchDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        startTripLayout = findViewById(R.id.llStartTrip);
        addTripButton = findViewById(R.id.btnAddTrip);
        endTripButton = findViewById(R.id.btnEndTrip);
        // ViewModelProviders returns the same instance across activity recreation, so the view
        // model outlives a rotation.
        viewModel = ViewModelProviders.of(this).get(MyTripActivitiyViewModel.class);

        setupToolbar();
        setupSlidingPanel();
        // This only requests the map; markers wait for onMapReady.
        setupMap();

        //listen to current trip
        viewModel.getCurrentTripData().observe(this, new Observer<Trip>() {
            @Override
            public void onChanged(Trip trip) {
                // Each non-null trip re-binds the point observer, which first drops the
                // observation of the previous trip's route.
                if (trip != null) {
                    // Set before observeTripPoints, which fetches the route from the view model.
                    viewModel.setCurrentTrip(trip);
                    observeTripPoints();
                }
            }
        });

        setupAds();
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so bus events reach the activity only while it
        // is in the foreground.
        BusProvider.BUS.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    @Subscribe
    public void receiveDrawEvent(DrawState state) {
        Log.d("MyTripActivity", "receiveDrawEvent: ");
        final DrawState.DrawMode mode = DrawState.DrawMode.DRAW;
        state.getMode();
    }
}
