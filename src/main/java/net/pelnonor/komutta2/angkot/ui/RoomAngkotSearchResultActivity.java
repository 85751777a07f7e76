/*
 * Runs one search described by intent extras and lists the matching stops; tapping a result opens
 * the route screen for that vehicle. onCreate sets up the view model, toolbar, list and ads, and
 * only then calls search. search picks the view model query from the search type and observes it.
 * Each emission replaces the adapter, so the click listener always reads from the latest result
 * list.
 */
package net.pelnonor.komutta2.angkot.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.angkot.adapter.AngkotSearchAdapter;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.ui.viewmodel.RoomAngkotSearchResultActivityViewModel;
import net.pelnonor.komutta2.angkot.ui2.AngkotSearchDialog;

public class RoomAngkotSearchResultActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Replaced on every emission. The click handler reads positions from whichever list is
     * current.
     */
    private AngkotSearchAdapter adapter;
    private RoomAngkotSearchResultActivityViewModel viewModel;

    private void showResults(Context context, List<AngkotStop> busStops){
        adapter = new AngkotSearchAdapter(context, busStops);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the subtitle to "via X" or "for X", then observes the chosen query. A search type
     * outside the two cases returns before any query or observation.
     */
    private void search(String criteria, AngkotSearchDialog.SearchType searchType) {

        LiveData<List<AngkotStop>> observeResult;
        Observer<List<AngkotStop>> listener;
        switch (searchType) {
            case BY_LOCATION:
                getSupportActionBar().setSubtitle("via "+criteria);
                observeResult = viewModel.searchNodes(criteria);
                listener = new Observer<List<AngkotStop>>() {
                    @Override
                    public void onChanged(@Nullable List<AngkotStop> busStops) {
                        showResults(RoomAngkotSearchResultActivity.this, busStops);
                    }
                };
                break;
            case BY_NUMBER:
                getSupportActionBar().setSubtitle("for "+criteria);
                // By-number criteria are read as "name - number", the form routes are named in.
                // "Kopaja - 05" gives name "Kopaja" and number "05"; a number may itself hold a
                // dash. Criteria without " - " match names or numbers containing the text.
                String [] data = criteria.split(" - ", 2);

                if (data.length > 1){
                    // Trimming absorbs extra spaces: "Kopaja  -  05" splits into "Kopaja " and "
                    // 05", which become "Kopaja" and "05".
                    String placeName = data[0].trim();
                    String no = data[1].trim();

                    observeResult = viewModel.searchVehiclesByNo(placeName, no);
                    listener = new Observer<List<AngkotStop>>() {
                        @Override
                        public void onChanged(@Nullable List<AngkotStop> busStops) {
                            showResults(RoomAngkotSearchResultActivity.this, busStops);
                        }
                    };
                }
                else {
                    // With no " - " separator, the whole criteria string goes to a single text
                    // search.
                    observeResult = viewModel.searchVehicles(criteria);
                    listener = new Observer<List<AngkotStop>>() {
                        @Override
                        public void onChanged(@Nullable List<AngkotStop> busStops) {
                            showResults(RoomAngkotSearchResultActivity.this, busStops);
                        }
                    };
                }
                break;
            default:
                return;
        }

        // Observed for this activity's lifecycle. Only one query is observed per onCreate.
        observeResult
                .observe(this, listener);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // The action bar is null-checked here before it is configured.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.angkot));

        }

    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The touch listener gets the application context. The Intent uses the activity as its
        // context because it starts a new activity.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // position indexes the list passed to the latest showResults, with no
                        // header rows in between.
                        AngkotStop busStop = adapter.getItem(position);

                        Intent intent = new Intent(RoomAngkotSearchResultActivity.this, RoomAngkotRouteActivity.class);
                        // The keys match those RoomAngkotRouteActivity reads. The stop id sent as
                        // id_trayek becomes that screen's first position.
                        intent.putExtra("vehicle_no", busStop.getVehicleNo());
                        intent.putExtra("vehicle_name", busStop.getVehicleName());
                        intent.putExtra("id_trayek", busStop.getId());
                        startActivity(intent);

                    }
                })
        );
    }

    private void setupAds(){
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * The recycler view and view model must exist before search, because search observes the view
     * model and its results go to recyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angkot_search_result);
        viewModel = ViewModelProviders.of(this).get(RoomAngkotSearchResultActivityViewModel.class);

        setupToolbar();
        setupRecyclerView();
        setupAds();

        search(getIntent().getStringExtra("search_criteria"),
                (AngkotSearchDialog.SearchType)getIntent().getSerializableExtra("search_option"));
    }
}
