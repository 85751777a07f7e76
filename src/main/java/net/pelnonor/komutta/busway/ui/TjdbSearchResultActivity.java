/*
 * Lists the APTB corridors that serve the place named in the "location" intent extra, and opens
 * BWRouteActivity with a corridor's id when its row is tapped. onCreate sets up the toolbar, list
 * and ads first, then fills the list from RouteNodeRepository and logs the search to analytics.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumSet;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.adapter.CorridorSelectionAdapter;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class TjdbSearchResultActivity extends AppCompatActivity {
    private static final String TAG = "TjdbSRActivity";

    private RecyclerView recyclerView;
    private CorridorSelectionAdapter corridorAdapter;
    private FirebaseAnalytics analytics;

    /**
     * Each call builds a new repository and adapter, keeping only corridors of type CType.APTB.
     * recyclerView must already exist, so setupRecyclerView has to run before this.
     */
    private void populateCorridors(String location) {
        Log.d(TAG, "populate: " + location);
        // retrieve the APTB corridors for the selected location
        RouteNodeRepository repo = new RouteNodeRepository(getApplicationContext());
        List<Corridor> corridors = repo.findCorridors(location, EnumSet.of(CType.APTB));
        Log.d(TAG, "populate: size: " + corridors.size());

        corridorAdapter = new CorridorSelectionAdapter(this, corridors);
        recyclerView.setAdapter(corridorAdapter);
    }

    private void logLocationSearch(String location) {
        // Analytics is created on first use, since nothing else in this activity sets it.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }

        FirebaseEventLogger.logViewSearchResultByOrigin(location, FirebaseEventLogger.EventCategory.BUSWAY_TJDB, analytics);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(getString(R.string.trans_jabodetabek));
            // The subtitle repeats the searched location; it is null when the extra is missing.
            supportActionBar.setSubtitle(getIntent().getStringExtra("location"));
        }
    }

    private void setupRecyclerView() {
        // setup recyclerview
        recyclerView = findViewById(R.id.recyclerview);
        // Declares that item changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps before the adapter is set, or at positions with no corridor, are ignored.
                if (corridorAdapter != null) {
                    Corridor c = corridorAdapter.getCorridor(position);
                    if (c != null) {
                        Intent i = new Intent(TjdbSearchResultActivity.this, BWRouteActivity.class);
                        i.putExtra("corridor_id", c.getId());
                        startActivity(i);
                    }
                }

            }
        }));
    }

    private void initAds() {
        // init ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tjdb_search_result);

        setupToolbar();
        setupRecyclerView();
        initAds();

        // The same extra feeds the toolbar subtitle, the corridor query and the analytics event.
        String location = getIntent().getStringExtra("location");
        populateCorridors(location);
        logLocationSearch(location);
    }
}
