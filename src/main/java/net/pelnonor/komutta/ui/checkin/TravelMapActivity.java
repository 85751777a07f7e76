/*
 * Shows route nodes on a Google map around the device's location and lets the user check in at the
 * nearest one. Each location fix goes to refreshNodes. It redraws the markers, either the nodes
 * within 5000 of the user or every node, depending on the menu choice. It then makes the closest
 * node within 75 the currentNode, draws a circle around the user and asks NodeInfoService for that
 * node's details. Replies come back over the Otto bus: NodeInfoEvent fills the sliding panel and
 * sets up the check-in button, and CheckInEvent saves the checked-in node to preferences and
 * registers a geofence for it. Nothing is drawn until both onMapReady has set map and a location
 * is known.
 */
package net.pelnonor.komutta.ui.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.event.CheckInEvent;
import net.pelnonor.komutta.bus.event.NodeInfoEvent;
import net.pelnonor.komutta.busway.dao.NodeDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.dao.GeofenceDao;
import net.pelnonor.komutta.helper.GeofenceHelper;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.helper.LocationRequestHelper;
import net.pelnonor.komutta.helper.NearbyNodeHelper;
import net.pelnonor.komutta.helper.PictureLinkHelper;
import net.pelnonor.komutta.model.GeofenceHolder;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.Density;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.UciStatus;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.service.ArrivalService;
import net.pelnonor.komutta.service.CheckInService;
import net.pelnonor.komutta.service.NodeInfoService;
import net.pelnonor.komutta.util.GoogleApiHolder;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.util.TimeTextBinder;
import net.pelnonor.komutta2.util.CityBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for the API client, fused location updates, the geofence add
 * result and map clicks, so all of these callbacks share the fields below.
 */
public class TravelMapActivity extends AppCompatActivity implements
		View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>, LocationListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	private NodeDao buswayNodes;
	private GeofenceDao shelterNodes;
	/**
	 * Loaded on the first refreshNodes call that finds a map, then reused; null before that.
	 */
	private List<RouteNode> nodes;
    /**
     * Circle around the last location. The previous one is removed before a new one is drawn, so
     * at most one is tracked.
     */
    private Circle radiusCircle;
	/**
	 * Either the marker the user last tapped or the marker drawn for currentNode. receiveNodeInfo
	 * compares its title with currentNode to decide whether to offer check-in.
	 */
	private Marker selectedMarker;

    private GoogleMap map;
    private GoogleApiHolder googleApiHolder;
    private GoogleApiClient googleApiClient;
    /**
     * Null until onConnected gets a last known location or the first onLocationChanged arrives.
     * Nearby filtering is centred on it.
     */
    private Location lastLocation;
    private LocationRequestHelper locationRequestFactory;
    private LocationRequest locationRequest;
	/**
	 * Chooses which nodes refreshNodes draws. Set from the options menu and NEAR_BY after
	 * onCreate.
	 */
	private MapMode mapMode;

    private BitmapDescriptor stationIcon;
    private BitmapDescriptor shelterIcon;
    
    // checkin stuff
    protected String pictureUrl;
    /**
     * Geofences still waiting to be added. onResult clears it only on success, so failed entries
     * are sent again with the next registration.
     */
    private List<Geofence> geofences;
    private SharedPreferences preferences;

    // sliding panel
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Read by onBackPressed: back collapses an anchored panel instead of leaving the activity.
     */
    private boolean panelAnchored;

    // formatter
	private org.threeten.bp.format.DateTimeFormatter dateFormatter;

    private TextView nodeName;
    private TextView checkinCount;
    private TextView density;
    private Button checkinButton;
    private ImageView picView;
    private TextView pictureDate;
    private ImageButton morePicButton;
    private ProgressBar progressBar;

	private enum MapMode {
		NEAR_BY, ALL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_map);

		buswayNodes = DatabaseManager.getInstance(this).getNodeDao();
        shelterNodes = DatabaseManager.getInstance(this).getGeofenceDao();

		setupToolbar();
		// Connection is asynchronous. onConnected runs later and starts the location updates.
		buildApiClient();
        setupMap();
        setupSlidingPanel();

        // wire up controls
        checkinButton = (Button) findViewById(R.id.btnCheckinCheckout);
        progressBar = (ProgressBar) findViewById(R.id.pbCheckinMap);
        nodeName = (TextView) findViewById(R.id.txtNodeName2);
        checkinCount = (TextView) findViewById(R.id.txtCheckInCount2);
        density = (TextView) findViewById(R.id.txtDensity2);
        pictureDate = (TextView) findViewById(R.id.txtPicDate);
        picView = (ImageView) findViewById(R.id.imgMapCheckInPic);
        morePicButton = (ImageButton) findViewById(R.id.btnMorePic);

        locationRequestFactory = new LocationRequestHelper();

        // Stays disabled until receiveNodeInfo enables it for a node.
        checkinButton.setEnabled(false);
        shelterIcon = BitmapDescriptorFactory.fromResource(R.drawable.shelter);
		stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.halfshelter32);
		mapMode = MapMode.NEAR_BY;

		// init date time formatter
		dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // init geofence
        geofences = new ArrayList<>();

        // init sharedpreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

    private void setupMap() {
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady fires later. Until then map is null and refreshNodes returns without drawing.
        mapFrag.getMapAsync(this);
    }

    private void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // True only in the ANCHORED state. Expanded, collapsed and hidden all set it
                // false.
                panelAnchored = SlidingUpPanelLayout.PanelState.ANCHORED == newState;
            }
        });
    }

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(getString(R.string.travel));
		getSupportActionBar().setSubtitle(getString(R.string.map));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

    /**
     * onClick handler
     * @param v view being clicked
     */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
			case R.id.btnCheckinCheckout:
				// Checked in (tag TRUE): open the node's check-in page; otherwise check in there.
				if (currentNode == null) {
					break;
				}
				Intent checkInIntent;
				// receiveNodeInfo sets the tag: true when already checked in. Boolean.TRUE.equals
				// treats a missing tag as not checked in.
				if (Boolean.TRUE.equals(v.getTag())) {
					checkInIntent = new Intent(this, CheckInActivity.class);
					checkInIntent.putExtra("name", currentNode.getNode().getName());
					checkInIntent.putExtra("type", currentNode.getType().getValue());
					startActivity(checkInIntent);
				} else {
					// The service's outcome arrives later as a CheckInEvent, handled in
					// receiveCheckIn.
					checkInIntent = new Intent(this, CheckInService.class);
					checkInIntent.putExtra("node_name", currentNode.getNode().getName());
					startService(checkInIntent);
				}
				break;
		}
	}

	/**
	 * Build Google API Client for location related operations
	 */
	protected synchronized void buildApiClient() {
		Log.d("TravelMapActivity", "Build google api client");

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		googleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Updates and the bus subscription pause together, so no fixes or events reach this screen
		// while it is in the background.
		stopLocationUpdates();
		BusProvider.BUS.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Location updates are paused in onPause(); resume them here
		// if the GoogleApiClient is connected.
        if (googleApiClient.isConnected()) {
			locationRequest = locationRequestFactory.createLocationRequest(this);
			startLocationUpdates();
		} else {
			Log.e("TravelMapActivity", "ON RESUME: Goole API client is not connected");
		}

		// register to bus
		BusProvider.BUS.register(this);

        // load checkin info if google api client is connected and current node has been set
        if (googleApiClient.isConnected() && currentNode != null) {
            requestNodeInfo(currentNode.getNode().getName());
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.checkin_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
        if (googleApiHolder != null) {
            googleApiHolder.clearClient();
        }
        // Location updates can only be removed while the client is connected, so this comes before
        // disconnect.
        stopLocationUpdates();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
		// Ends ArrivalService together with this screen.
		stopService(new Intent(getApplicationContext(), ArrivalService.class));
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (panelAnchored) {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// Going up starts the main menu through ActivityUtil instead of only finishing
				// this screen.
				ActivityUtil.startFreshActivity(this, MainMenu.class);
				break;
			case R.id.checkin_map_near_by_menu:
				mapMode = MapMode.NEAR_BY;
				// Redraws immediately in the new mode instead of waiting for the next location
				// fix.
				refreshNodes();
				break;
			case R.id.checkin_map_all_menu:
				mapMode = MapMode.ALL;
				refreshNodes();
				break;
			case R.id.checkin_map_settings:
				Intent settingsIntent = new Intent(this, CheckInSettingsActivity.class);
				startActivity(settingsIntent);
				break;
		}

		// Reports every item as handled, including ids not matched above.
		return true;
	}

	/**
	 * Requests location updates from the FusedLocationApi. Note: we don't call
	 * this unless GoogleApiClient is connected.
	 *
	 */
	protected void startLocationUpdates() {
		Log.i("TravelMapActivity", "Starting location updates");
		// locationRequest must already be built. Both callers create it just before calling this.
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	protected void stopLocationUpdates() {
		Log.i("TravelMapActivity", "Stopping location updates");

		// These checks make the call do nothing when onPause or onDestroy runs before the client
		// exists or connects.
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			}
		}
	}

	@Override
    public void onInfoWindowClick(Marker marker) {
        if (map != null) {
            // Zooms to level 14 on the marker whose info window was tapped.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
        }
    }

	@Override
	public void onMapClick(LatLng latLng) {
        // Stops the spinner animation but leaves the bar visible.
        progressBar.setIndeterminate(false);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("TravelMapActivity", "Marker clicked!");
		// Returning true consumes the tap, so the map skips its default marker handling. The info
		// window is therefore shown explicitly below.
		boolean rbv = true;
		selectedMarker = marker;
		marker.showInfoWindow();
        resetPicture();
		// Marker titles are node names (see drawNodeMarkers), so the title serves as the node key
		// for the service.
		requestNodeInfo(marker.getTitle());

		return rbv;
	}

    private void resetPicture() {
        picView.setImageResource(R.drawable.node_station);
    }

    private void requestNodeInfo(String nodeName) {

        // The bar stays indeterminate and visible until receiveNodeInfo hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        Intent intent = new Intent(this, NodeInfoService.class);
        intent.putExtra("node_name", nodeName);
        startService(intent);
    }

	/**
	 * Draw the given nodes on the map as markers
	 *
	 * @param rns nodes to draw
	 */
	private void drawNodeMarkers(List<RouteNode> rns) {
		for (RouteNode rn : rns) {
			// Only STATION and SHELTER nodes get a marker; any other type is skipped.
			switch (rn.getType()) {
				case STATION:
					map.addMarker(new MarkerOptions().position(rn.getNode().getLatLng())
							.icon(stationIcon)
							.title(rn.getNode().getName()).snippet("station"));
					break;
				case SHELTER:
					map.addMarker(new MarkerOptions().position(rn.getNode().getLatLng())
							.icon(shelterIcon)
							.title(rn.getNode().getName()).snippet("shelter"));
					break;
			}
		}
	}

	private void showNodeMarker(RouteNode currentNode) {
		String title;
		if (RNType.STATION == currentNode.getType()) {
			title = "Station";
		} else {
			title = "Shelter";
		}
		// Adds a second marker over the one drawMarkers drew for this node, with the default icon.
		// It is kept so the out-of-range branch of refreshNodes can remove it.
		selectedMarker = map.addMarker(new MarkerOptions().position(currentNode.getNode().getLatLng()).title(currentNode.getNode().getName()).snippet(title));
		selectedMarker.showInfoWindow();
	}

	/**
	 * Load picture and time from JSON
	 * @param json node info response
	 * @throws JSONException when a required field is missing
	 */
	private void loadPicture(JSONObject json) throws JSONException {

		// getString throws when the key is absent; receiveNodeInfo catches and logs that.
		String pictureLink = json.getString("picture_link");

		Log.d("TravelMapActivity", "loading picture for : " + pictureLink);

		// With an empty link only the date label changes. The image keeps the placeholder set by
		// resetPicture or an earlier load.
		if (!"".equals(pictureLink)) {
			// Keeps the thumbnail path in pictureUrl while Picasso loads the full image below.
			pictureUrl = PictureLinkHelper.extractThumbnailPath(pictureLink);
			String fullImageUrl = PictureLinkHelper.toFullImageUrl(pictureLink);
			Log.d("TravelMapActivity", " Url: " + fullImageUrl);

			Picasso.with(this)
					.load(fullImageUrl)
					.placeholder(R.drawable.node_station)
					.fit()
					.centerCrop()
					.into(picView);

			// The date is only read when a picture link exists.
			String date = json.getString("date");
			Log.d("TravelMapActivity", "Date: " + date);
			TimeTextBinder.bindFormattedTime(date, dateFormatter, pictureDate);
		} else {
            pictureDate.setText(getResources().getString(R.string.no_new_picture));
        }
	}

    private void drawRadiusCircle(Location location) {

        Log.d("TravelMapActivity", "Drawing circle radius " + location);

        // Drops the previous circle so each fix shows a single radius.
        if (radiusCircle != null) {
            radiusCircle.remove();
        }

        // The 75 metre radius matches the range of 75 used in refreshNodes to pick currentNode and
        // the radius of the geofence in registerGeofence.
        radiusCircle = map.addCircle(new CircleOptions()
                .center(new LatLng(location.getLatitude(), location.getLongitude()))
                .radius(75)
                .strokeWidth(3)
                .strokeColor(Color.BLUE)
                .zIndex(3)
                .fillColor(getResources().getColor(R.color.red_radius)));
    }

    private void saveCheckInNode(String currentNode) {

        // Linear scan by name. With duplicate names the last match wins. If no name matches,
        // this.currentNode keeps whatever refreshNodes last set.
        for (RouteNode n : nodes) {
            if (n.getNode().getName().equals(currentNode)) {
                this.currentNode = n;
            }
        }

        if (this.currentNode != null) {
            // commit writes synchronously, so the node name is stored before the geofence
            // registration that follows.
            preferences.edit().putString("checkin_node", currentNode).commit();
        }
    }

    /**
     * The closest node within 75 of lastLocation, or the node named by a check-in response; null
     * when refreshNodes finds nothing in range.
     */
    protected RouteNode currentNode;
    private void registerGeofence(RouteNode currentNode) {
        if (currentNode == null) {
            Log.e("TravelMapActivity", "Node is null when registering geofence!");
            Toast.makeText(this, "Fail registering Geofence because Node is null!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("TravelMapActivity", "== Registering geofence for Checkin on " + currentNode.getNode().getName());

        // Geofences can only be added through a connected client, so the user is asked to retry.
        if (!googleApiClient.isConnected()) {
            Log.e("TravelMapActivity", "Google API client isn't connected. Can't register geofence");
            Toast.makeText(this, "Google API client isn't connected. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // The geofence id is the node name and the radius is 75, the same radius as the circle
        // drawn on the map.
        GeofenceHolder checkInRegion = new GeofenceHolder();
        checkInRegion.setId(currentNode.getNode().getName());
        checkInRegion.setLatLng(currentNode.getNode().getLatLng());
        checkInRegion.setRadius(75);
        // The request below carries every pending entry in geofences, not just this node's.
        GeofenceHelper.addGeofence(checkInRegion, geofences);

        // add the geofence request
        LocationServices.GeofencingApi.addGeofences(googleApiClient,
                GeofenceHelper.createGeofencingRequest(geofences),
                LocationHelper.getGeofencePendingIntent(this)).setResultCallback(this);
    }

    @Override
    public void onResult(Status status) {
        Log.d("TravelMapActivity", "Geofence add result status: " + status);
        if (status.isSuccess()) {
            Log.d("TravelMapActivity", "Success adding geofence for " + (currentNode != null ? currentNode.getNode().getName() : null));
            // Only a successful add empties the pending list.
            geofences.clear();
        }
    }

    @Override
	public void onConnected(Bundle bundle) {
        Log.d("TravelMapActivity", "connected to google api client");
        // getLastLocation can return null. In that case nodes are first drawn on the first
        // onLocationChanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.d("TravelMapActivity", "LatLng: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());

            // Has no effect if onMapReady has not yet set map. onMapReady then draws, because
            // lastLocation is already set.
            refreshNodes();
        }

        locationRequest = locationRequestFactory.createLocationRequest(this);
        startLocationUpdates();
	}

    @Override
	public void onConnectionSuspended(int cause) {
		Log.w("TravelMapActivity", "On Connection suspended " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.w("TravelMapActivity", "GoogleApiClient connection has failed " + result);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("TravelMapActivity", "Location changed received: " + location);

		lastLocation = location;
		// Each fix clears and redraws the whole map, and asks for node info again when a node is
		// in range.
		refreshNodes();

        // refresh type 2: update the location once only
        if (locationRequestFactory.getRefreshType() == 2) {
            Log.i("TravelMapActivity", "ONCE ONLY mode. Stop location update");
            stopLocationUpdates();
        }
	}

	/**
	 * Does nothing until onMapReady has set map. Clears every marker and circle on the map and redraws
	 * them. The node list is loaded only once, busway nodes first and then shelter nodes, and is
	 * reused on later calls.
	 */
	protected void refreshNodes() {
		if (map == null) {
			return;
		}
		// Also removes selectedMarker and radiusCircle from the map, although the fields still
		// reference them.
		map.clear();

		if (nodes == null) {
			nodes = RouteNodeRepository.loadShelterRouteNodes(buswayNodes);
			nodes.addAll(RouteNodeRepository.loadStationRouteNodes(shelterNodes));
		}

		List<RouteNode> allNodesInRange;
		switch (mapMode) {
			case ALL:
				allNodesInRange = nodes;
				drawNodeMarkers(allNodesInRange);
				break;
			case NEAR_BY:
				// Only nodes within 5000 of lastLocation are drawn in this mode.
				allNodesInRange = NearbyNodeHelper.filterNodesWithinRange(this, lastLocation, nodes, 5000);
				drawNodeMarkers(allNodesInRange);
				break;
			default:
				allNodesInRange = new ArrayList<>();
		}

		// The 75 filter runs on the drawn set: all nodes in ALL mode, the 5000 subset in NEAR_BY.
		// For example, a node 60 away becomes current, while one 80 away is drawn but not
		// selected.
		List<RouteNode> shelterNodesWithinRange = NearbyNodeHelper.filterNodesWithinRange(this, lastLocation, allNodesInRange, 75);
		if (shelterNodesWithinRange.size() > 0) {
			// Sorted nearest first, so index 0 below is the closest node.
			RouteNodeRepository.sortRouteNodesByDistance(shelterNodesWithinRange);

			for (RouteNode rn : shelterNodesWithinRange) {
				Log.d("TravelMapActivity", "in range: " + rn.getNode().getName() + " " + rn.getNode().getDistance());
			}

			RouteNode rn = shelterNodesWithinRange.get(0);
			if (rn != null) {
				currentNode = rn;
				showNodeMarker(currentNode);

                // draw radius circle
                drawRadiusCircle(lastLocation);

                // load last checkin info in background
                requestNodeInfo(currentNode.getNode().getName());
			}
		} else {
            // Nothing is in range, so the panel, the highlight marker, the circle and currentNode
            // are all reset.
            clearNodeInfo();

            // clear marker
            if (selectedMarker != null) {
                selectedMarker.remove();
            }

            // clear circle
            if (radiusCircle != null) {
                radiusCircle.remove();
            }

            // clear current node
            currentNode = null;

			Toast.makeText(this, "Not in range of shelters and stations", Toast.LENGTH_SHORT).show();
			Log.e("TravelMapActivity", "Not in range of shelters and stations");
		}
	}

    private void clearNodeInfo() {
        nodeName.setText("");
        checkinCount.setText("");
        density.setText("");
		// Hidden until receiveNodeInfo shows it again.
		checkinButton.setVisibility(View.GONE);
    }

    @Override
	public void onMapReady(GoogleMap googleMap) {

		try {
			// Throws SecurityException without location permission. The map still works without
			// the my-location layer.
			googleMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			Log.w("TravelMapActivity", "My location layer unavailable", e);
		}

		// Starts on the city's default centre at zoom 10 until nodes are drawn.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CityBounds.MapDefaults.getDefaultCenter(), 10));

        googleMap.setOnMarkerClickListener(this);
		googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

		// map is set only after the listeners. refreshNodes runs here only if a location is
		// already known; otherwise onConnected or onLocationChanged draws later.
		map = googleMap;
		if (lastLocation != null) {
			refreshNodes();
		}
	}

	/**
	 * Otto delivers this only between onResume and onPause, while the activity is registered.
	 */
	@Subscribe
	public void receiveCheckIn(CheckInEvent checkInHolder) {

		ServerResponse response = checkInHolder.getResponse();
		Log.d("TravelMapActivity", "Check in data from bus: " + response);

		// An OK status with an empty body does nothing. A non-OK status shows the server message.
		if (ServerResponse.Status.OK == response.getStatus()) {
			if (response.getResponse() != null && !"".equals(response.getResponse())) {
				Log.d("TravelMapActivity", "Response JSON: " + response.getResponse());

				try {
					JSONObject json = new JSONObject(response.getResponse());

					String currentNode = json.getString("node_name");

					// Resolves the name to a RouteNode in nodes and stores it before the geofence
					// is registered.
					saveCheckInNode(currentNode);

					if (this.currentNode != null) {
						registerGeofence(this.currentNode);
                    } else {
                        Toast.makeText(this, "No current node found for : " + currentNode, Toast.LENGTH_SHORT).show();
                        Log.e("TravelMapActivity", "No current node found for : " + currentNode);
                    }
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "Error: " + response.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void receiveNodeInfo(NodeInfoEvent nodeInfoHolder) throws JSONException {
		Log.d("TravelMapActivity", "Node info data from bus: " + nodeInfoHolder.getResponse());

        // The spinner is stopped before the body is checked, so an empty reply still ends it.
        this.progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);

		ServerResponse response = nodeInfoHolder.getResponse();
		if (response.getResponse() != null && !"".equals(response.getResponse())) {
			Log.d("TravelMapActivity", "Response JSON: " + response.getResponse());

			try {
				JSONObject json = new JSONObject(response.getResponse());

				String currentNode = json.getString("node_name");
				String checkin_count = json.getString("checkin_count");
				// density and checkin_status arrive as integers and are mapped to enums.
				Density density = Density.toEnum(json.getInt("density"));
				UciStatus isCheckedIn = UciStatus.toEnum(json.getInt("checkin_status"));

				nodeName.setText(currentNode);
				checkinCount.setText(getString(R.string.checkin_count, checkin_count));
				this.density.setText(getString(R.string.density, density.toString()));

				// Already checked in: the button reads "view" and its tag true makes onClick open
				// CheckInActivity.
				if (UciStatus.CHECKED_IN == isCheckedIn) {

                    // already checked in: enable the button to view the check-in
					checkinButton.setText(getString(R.string.view));
                    checkinButton.setVisibility(View.VISIBLE);
                    checkinButton.setEnabled(true);

					checkinButton.setTag(true);
				} else {

                    // Check-in is offered only when the node shown is currentNode, meaning within
                    // 75 of the user. Tapping a distant marker shows its info with the button
                    // hidden.
                    if (this.currentNode != null && selectedMarker.getTitle().equals(this.currentNode.getNode().getName())) {
                        checkinButton.setText(getString(R.string.checkin));
                        checkinButton.setVisibility(View.VISIBLE);

                        // re-enable checkin button
                        checkinButton.setEnabled(true);
                    } else {
                        checkinButton.setVisibility(View.GONE);
                    }

                    // Tag false makes onClick start CheckInService.
                    checkinButton.setTag(false);
				}

                // Throws JSONException if picture_link is absent, which skips the more-pictures
                // button setup below.
                loadPicture(json);

				// optBoolean gives false when the flag is missing, which hides the button.
				boolean morePic = json.optBoolean("more_pic_flag");
				if (morePic) {
					morePicButton.setVisibility(View.VISIBLE);
				} else {
					morePicButton.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
