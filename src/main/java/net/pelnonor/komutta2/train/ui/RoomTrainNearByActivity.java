/*
 * Lists train route nodes near the device's location and opens a map of them when one is tapped.
 * onCreate builds the toolbar, list and ad, gets the activity-scoped view model, then subscribes
 * to location updates and to the full set of route nodes. Each location update asks the view model
 * for nearby nodes, stores the result there and redraws the list. That stored list is what a tap
 * hands to the map screen along with the tapped position, so the rows on screen and the list
 * passed on stay in step.
 */
package net.pelnonor.komutta2.train.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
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
import net.pelnonor.komutta.adapter.NearMeAdapter;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.main.ui.map.RoomNearByMapActivity;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomTrainNearByActivityViewModel;

public class RoomTrainNearByActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private RoomTrainNearByActivityViewModel viewModel;

    private LinearLayoutManager layoutManager;

    private NearMeAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * A new adapter is built on every call rather than the old one being updated, so the list
     * shows exactly the given nodes and nothing from an earlier result.
     */
    private void showNodes(List<RouteNode> nodes) {
        adapter = new NearMeAdapter(this, nodes);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.train));
        getSupportActionBar().setSubtitle(getString(R.string.near_by));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyNearBy);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is the click target, so row taps arrive in onItemClick below.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    private void observeNodes() {
        viewModel.getRouteNodes().observe(this, new Observer<List<RouteNode>>() {
            @Override
            public void onChanged(List<RouteNode> nodes) {
                // Each emission of all nodes is stored in the view model; a location that came
                // before them is looked up again now.
                viewModel.setRouteNodes(nodes);
                // Removing all of this activity's location observers before adding one keeps a
                // single observer, so each location update is handled once and not once per node
                // emission.
                viewModel.observeLocation().removeObservers(RoomTrainNearByActivity.this);
                observeLocation();
            }
        });
    }

    private void observeLocation() {
        viewModel.observeLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("RoomTrainNearByActivity", "onChanged: location updated " + location);
                // findNearbyNodes may return null. The result is stored and shown only when
                // non-null, so a null leaves the previous list on screen.
                List<RouteNode> nodes = viewModel.findNearbyNodes(location);
                if (nodes!=null) {
                    viewModel.setNearbyNodes(nodes);
                    showNodes(nodes);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, RoomNearByMapActivity.class);
        // The position indexes the stored nearby list, which is the list last given to showNodes,
        // so position 2 is the third row on screen.
        intent.putParcelableArrayListExtra("nodes", new ArrayList<>(viewModel.getNearbyNodes()));
        intent.putExtra("selectedPos", position);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);

        setupToolbar();
        setupRecyclerView();
        initAds();

        // This must come before the observe calls below, because both of them dereference
        // viewModel.
        viewModel = ViewModelProviders.of(this).get(RoomTrainNearByActivityViewModel.class);

        observeLocation();
        observeNodes();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //home button
            case android.R.id.home:
                // Up goes to MainMenu through ActivityUtil instead of simply finishing this
                // screen.
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }
        // True is returned for every item, handled or not, so each menu event counts as consumed.
        return true;
    }
}
