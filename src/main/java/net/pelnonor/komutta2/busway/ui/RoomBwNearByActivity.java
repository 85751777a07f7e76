/*
 * Lists busway stops near the user's location. The view model supplies two LiveData sources, route
 * nodes and location; each location value starts a nearby query whose results are stored in the
 * view model and shown through a new NearByAdapter. When route nodes arrive they are saved and the
 * location observer is re-registered, so the current location is searched again with the stops
 * present. Tapping a row opens RoomNearByMapActivity with the full nearby list and the tapped
 * position.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.NearByAdapter;
import net.pelnonor.komutta.model.NearBy;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomBwNearByActivityViewModel;
import net.pelnonor.komutta2.main.ui.map.RoomNearByMapActivity;

public class RoomBwNearByActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    private static final String TAG = "RoomBwNearByActivity";

    /**
     * Linear layout manager installed on the list.
     */
    private LinearLayoutManager layoutManager;

    private NearByAdapter nearByAdapter;

    private RecyclerView recyclerView;
    private RoomBwNearByActivityViewModel viewModel;
    /**
     * The current nearby query, kept so that a new location can detach it before starting the next
     * one.
     */
    private LiveData<List<NearBy>> nearByQuery;


    private void showNearBy(List<NearBy> nearBys) {

        // Each result builds a fresh adapter instead of updating the existing one.
        nearByAdapter = new NearByAdapter(RoomBwNearByActivity.this, nearBys);
        recyclerView.setAdapter(nearByAdapter);
    }


    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.busway));
        ab.setSubtitle(getString(R.string.near_by));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    private void setupRecyclerView() {
        // Fixed size, a linear layout and item taps routed to onItemClick.
        recyclerView = findViewById(R.id.rcyNearBy);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, this));
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * Every emission of route nodes is stored back into the view model, and the latest location is
     * searched again with them.
     */
    private void observeRoutes() {
        viewModel.getRouteNodes().observe(this, new Observer<List<RouteNode>>() {
            @Override
            public void onChanged(@Nullable List<RouteNode> routeNodes) {
                viewModel.setRouteNodes(routeNodes);
                // a location that came before the stops is looked up again now
                viewModel.getLocation().removeObservers(RoomBwNearByActivity.this);
                observeLocation();
            }
        });
    }

    private void observeLocation() {
        // Each location value replaces the running query, so only results for the latest location
        // reach the list.
        viewModel.getLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                Log.d(TAG, "onChanged: location updated " + location);
                if (nearByQuery != null) {
                    nearByQuery.removeObservers(RoomBwNearByActivity.this);
                }
                nearByQuery = viewModel.findNearBy(location);
                nearByQuery.observe(RoomBwNearByActivity.this, new Observer<List<NearBy>>() {
                    @Override
                    public void onChanged(@Nullable List<NearBy> nearBys) {
                        // Null results are skipped and the previous list stays on screen.
                        if (nearBys != null) {
                            // The list is saved in the view model because onItemClick reads it
                            // from there rather than from the adapter.
                            viewModel.setNearByList(nearBys);
                            showNearBy(nearBys);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, RoomNearByMapActivity.class);
        // A new ArrayList is passed because the extra needs an ArrayList, along with the tapped
        // position.
        intent.putParcelableArrayListExtra("nearbies", new ArrayList<>(viewModel.getNearByList()));
        intent.putExtra("selectedPos", position);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);

        setupToolbar();
        setupRecyclerView();
        setupAds();

        // Created after the views are set up, and the route nodes are observed before the
        // location.
        viewModel = ViewModelProviders.of(this).get(RoomBwNearByActivityViewModel.class);
        observeRoutes();
        observeLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }

        // Every menu item is reported as handled; only home does anything, returning to MainMenu.
        return true;
    }


}
