/*
 * Lists the feeder corridors for the "location" extra and opens a corridor's route screen when one
 * is tapped. onCreate sets up the toolbar, list and ads, then loads the corridors for that
 * location into the list and logs the search to Firebase Analytics. The list must exist before
 * loadFeeders runs, because loadFeeders sets its adapter.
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
import net.pelnonor.komutta.busway.adapter.CorridorListAdapter;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class FeederSearchResultActivity extends AppCompatActivity {

    private RecyclerView feederList;

    private CorridorListAdapter feederAdapter;

    private FirebaseAnalytics analytics;


    private void loadFeeders(String location){
        Log.d("FeederSearchResultActiv", "populate: " + location);
        // Only corridors of type FEEDER are asked for, and the returned list is shown as it comes
        // back.
        List<Corridor> feeders = new RouteNodeRepository(getApplicationContext()).findCorridors(location, EnumSet.of(CType.FEEDER));
        Log.d("FeederSearchResultActiv", "populate: size: " + feeders.size());

        feederAdapter = new CorridorListAdapter(this, feeders);
        feederList.setAdapter(feederAdapter);
    }

    private void trackSearch(String location){
        // The analytics instance is fetched on first use and kept for later calls.
        if (analytics == null){
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }

        FirebaseEventLogger.logViewSearchResultByOrigin(location, FirebaseEventLogger.EventCategory.BUSWAY_FEEDER, analytics);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.feeder));
            // The searched location is shown as the subtitle under the feeder title.
            actionBar.setSubtitle(getIntent().getStringExtra("location"));
        }
    }

    private void setupRecyclerView(){
        feederList = (RecyclerView) findViewById(R.id.recyclerview);
        feederList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        feederList.setLayoutManager(layoutManager);

        // The tap listener is attached before any adapter exists, so the click handler checks both
        // feederAdapter and the item for null.
        feederList.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (feederAdapter != null){
                            Corridor selectedItem = feederAdapter.getItem(position);
                            if (selectedItem != null){
                                Intent routeIntent = new Intent(FeederSearchResultActivity.this, BWRouteActivity.class);
                                // The route screen receives only the corridor's id, under
                                // "corridor_id".
                                routeIntent.putExtra("corridor_id", selectedItem.getId());
                                startActivity(routeIntent);
                            }
                        }
                    }
                })
        );
    }

    private void loadAds(){
        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeder_search_result);

        setupToolbar();
        setupRecyclerView();
        loadAds();

        String location = getIntent().getStringExtra("location");
        loadFeeders(location);

        // Logged under the busway feeder category with the same location string used for the
        // query.
        trackSearch(location);
    }
}
