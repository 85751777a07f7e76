package net.pelnonor.komutta.busway.ui.fragments;

import android.arch.lifecycle.p;
import android.arch.lifecycle.w;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.a.j;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i;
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

/**
 * Map tab. It draws every corridor with its stop markers, shows stop details in a sliding panel,
 * and logs to Firebase Analytics how long the tab stayed visible.
 */
public class BuswayMapFragment extends j implements com.google.android.gms.maps.c.a_2,
        com.google.android.gms.maps.c.b, com.google.android.gms.maps.c.c_2, com.google.android.gms.maps.e {

    private com.google.android.gms.maps.c map;
    private SlidingUpPanelLayout slidingPanel;
    private ImageButton filterButton;

    private TextView titleText, descriptionText;
    private ImageView nodePicture, cameraIcon;

    private RouteDao corridorSource;
    private CorridorDao routeSource;
    private NodeDao feederSource;
    private boolean panelAnchored, zoomedIn;
    private long visibleSince;

    private FirebaseAnalytics analytics;

    private ArrayList<String> stopNames;
    private HashMap<String, i> markers;
    private i selectedMarker;

    private Map<String, CorridorWithNodes> corridorNodes;
    private int zoomLevel = SizeConstants.SIZE_SMALL;

    private void requestMap() {
        // The cast assumes R.id.map in the inflated layout resolves to a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) r().a(R.id.map);
        mapFragment.a(this);
    }

    private void initViews(View v) {
        slidingPanel = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        slidingPanel.a(new SlidingUpPanelLayout.c() {
            @Override
            public void a(View view, float v) {}

            @Override
            public void a(View view, SlidingUpPanelLayout.d previousState, SlidingUpPanelLayout.d newState) {
                // Only the ANCHORED state is recorded. Once set, panelAnchored stays true, because
                // no other state resets it here.
                if (SlidingUpPanelLayout.d.ANCHORED == newState) {
                    panelAnchored = true;
                }
            }
        });
        // The panel starts hidden and is hidden again when the map is tapped while a marker is
        // selected.
        slidingPanel.setPanelState(SlidingUpPanelLayout.d.HIDDEN);
        titleText = (TextView) v.findViewById(R.id.txtSlidingTitle);
        descriptionText = (TextView) v.findViewById(R.id.txtSlidingText);
        filterButton = (ImageButton) v.findViewById(R.id.btnFilter);
        cameraIcon = (ImageView) v.findViewById(R.id.imgCamera);
        android.support.v4.c.a.a_2.a(cameraIcon.getDrawable(),
                android.support.v4.b.b.c(n(), R.color.primary_dark));
        nodePicture = (ImageView) v.findViewById(R.id.imgNodePic);
    }

    private void drawAllRoutes(com.google.android.gms.maps.c googleMap) {
        Location location = w.a(this).a(BWMapFragmentViewModel.class).getUserLocation();
        Log.d("BwMapFragment", "SHOW ALL BUSWAY ROUTE");
        filterButton.setVisibility(View.VISIBLE);
        corridorNodes = CorridorHelper.getCorridorsWithNodes(this.routeSource, this.corridorSource);

        markers = BusRouteDrawer.drawAllCorridors(googleMap, corridorNodes, location);
        // 400 is only the initial capacity; the list grows if there are more main stops.
        stopNames = new ArrayList<>(400);
        for (RouteNode node: RouteNodeRepository.uniqueMainNodes(corridorNodes)) {
            stopNames.add(node.getNode().getName());
        }
    }

    private void observeLocation() {
        final BWMapFragmentViewModel viewModel = w.a(o()).a(BWMapFragmentViewModel.class);
        viewModel.getRepository().a(this, new p<Location>() {
            @Override
            public void a(Location location) {
                Log.d("BwMapFragment", "onChanged: location updated " + location);
                viewModel.setUserLocation(location);
            }
        });
    }

    private void trackVisibleDuration() {
        // A visibleSince of 0 means no visible interval is open, so a second call in a row logs
        // nothing. Example: visible from 10000 ms and hidden at 75500 ms gives 65500 ms, truncated
        // to 65 s.
        if (visibleSince > 0) {
            long delta = System.currentTimeMillis() - visibleSince;
            long duration = TimeUnit.MILLISECONDS.toSeconds(delta);
            Log.d("BwMapFragment", "setUserVisibleHint: map duration: "+duration);
            FirebaseEventLogger.logMapDuration("BwMapFragment", duration, this.analytics);
            visibleSince = 0;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bw_map, container, false);

        observeLocation();

        requestMap();
        initViews(v);
        return v;
    }

    @Override
    public void a() {
        trackVisibleDuration();
        super.a();
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.routeSource = DatabaseManager.getInstance(n()).getBuswayRouteDao();
        this.feederSource = DatabaseManager.getInstance(n()).getBuswayStopDao();
        this.corridorSource = DatabaseManager.getInstance(n()).getBuswayFareDao();
        this.analytics = FirebaseAnalytics.getInstance(o().getApplicationContext());
        // Cleared so that an interval only starts when f(true) records the current time.
        visibleSince = 0;
    }

    @Override
    public void a(com.google.android.gms.maps.c googleMap) {
        googleMap.a(true);
        googleMap.a(com.google.android.gms.maps.b.a(CityBounds.MapDefaults.getCenter(), zoomLevel));
        googleMap.a((com.google.android.gms.maps.c.c_2) this);
        googleMap.a((com.google.android.gms.maps.c.b) this);
        googleMap.a((com.google.android.gms.maps.c.a_2) this);
        // map is stored before drawing. The zoom toggle in a(i) does nothing until this has
        // happened.
        map = googleMap;
        drawAllRoutes(googleMap);
    }

    @Override
    public void a(LatLng latLng) {
        // This only acts when a marker is selected: it hides the panel and clears the selection.
        // Taps with nothing selected are ignored.
        if (selectedMarker != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.d.HIDDEN);
            selectedMarker = null;
        }
    }

    @Override
    public void a(i marker) {
        if (map != null) {
            // Alternates between the two sizes: the first call zooms to SIZE_LARGE, the next back
            // to SIZE_SMALL. The map callback also uses zoomLevel for its initial camera, so a new
            // map starts at the last chosen zoom.
            zoomLevel = zoomedIn ? SizeConstants.SIZE_SMALL : SizeConstants.SIZE_LARGE;
            zoomedIn ^= true;
            map.b(com.google.android.gms.maps.b.a(marker.b(), zoomLevel));
        }
    }

    @Override
    public boolean b(final i marker) {
        Log.d("BwMapFragment", "Marker clicked!");

        marker.e();
        // Kept so that a later tap on the map knows there is a panel to hide.
        selectedMarker = marker;
        return true;
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
        // Becoming visible starts the timer. Becoming hidden logs the elapsed time and clears it.
        if (isVisibleToUser) {
            visibleSince = System.currentTimeMillis();
        } else {
            trackVisibleDuration();
        }
    }
}
