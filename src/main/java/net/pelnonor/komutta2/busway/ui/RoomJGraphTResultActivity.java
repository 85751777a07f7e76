/*
 * Shows the stops of a busway route search result and lets the user mark the route as a favorite.
 * onCreate first fills the toolbar and the summary header from intent extras. It then wires the
 * list and the favorite checkbox, and asks the view model for result rows built from the "path",
 * "datetime" and "direct_route_name" extras. Rows arrive through a LiveData observer. The favorite
 * state lives in the view model, and both the checkbox listener and the favorite-status observer
 * go through it. Tapping a row opens the map screen focused on that stop.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.adapter.BusWayStatusAdapter;
import net.pelnonor.komutta.busway.model.BWResultValues2;
import net.pelnonor.komutta.helper.DistanceFormatter;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.ui.map.RoomJGraphTResultMapActivity;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomJGraphTResultActivity2ViewModel;
import net.pelnonor.komutta2.main.db.model.Favorite2;

import org.threeten.bp.LocalDateTime;

public class RoomJGraphTResultActivity extends AppCompatActivity {

    /**
     * Replaced with a new instance on each emission of the results LiveData; the row click handler
     * reads items from whichever instance is current.
     */
    private BusWayStatusAdapter adapter;

    /**
     * Holds the route name and the favorite flag; it is obtained through ViewModelProviders, so it
     * is kept across configuration changes.
     */
    private RoomJGraphTResultActivity2ViewModel viewModel;

    private RecyclerView recyclerView;
    private CheckBox favCheckBox;


    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Every onChanged builds a fresh adapter for the full list instead of updating the old one, so
     * each emission fully replaces what is shown.
     */
    private void loadResults(List<String> path, LocalDateTime date, String directRouteName) {

        viewModel.loadResults(path, date, directRouteName).observe(this, new Observer<List<BWResultValues2>>() {
            @Override
            public void onChanged(List<BWResultValues2> list) {
                adapter = new BusWayStatusAdapter(RoomJGraphTResultActivity.this, list);
                recyclerView.setAdapter(adapter);
            }
        });

    }


    /**
     * Writes to the favorites store only when the requested state differs from the stored flag.
     * For example, the status observer sets the flag to true and then calls setChecked(true). That
     * fires onCheckedChanged(true), but isFavorite() is already true, so no second insert or toast
     * happens.
     */
    private void updateFavorite(boolean fav) {
        Log.d("JGraphTResultRoomActivi", "updateFavorite: " + fav + " fav " + viewModel.isFavorite());
        if (fav && !viewModel.isFavorite()) {
            // The route name set in setupHeader is the favorite key, so setupHeader must run
            // before any favorite change.
            viewModel.addFavoriteWithNote(FavType.BUSWAY, viewModel.getRouteName(), "");
            viewModel.setFavorite(true);
            Toast.makeText(this, viewModel.getRouteName() + " is added to favorite", Toast.LENGTH_SHORT).show();
        } else if (!fav && viewModel.isFavorite()) {
            viewModel.removeFavorite(FavType.BUSWAY, viewModel.getRouteName());
            viewModel.setFavorite(false);
            Toast.makeText(this, viewModel.getRouteName() + " is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the route name from the start and destination extras, e.g. "A" and "B" give "A - B".
     * A missing size or distance extra shows as 0.
     */
    private void setupHeader() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Intent intent = getIntent();
        String start = intent.getStringExtra(ExtraKeys.start);
        String end = intent.getStringExtra(ExtraKeys.destination);
        int size = intent.getIntExtra(ExtraKeys.size, 0);
        double distance = intent.getDoubleExtra(ExtraKeys.distance, 0);


        TextView routeText = (TextView) findViewById(R.id.txtSearchResultRoute);

        // Stored in the view model because updateFavorite uses it as the favorite key and in its
        // toast text.
        viewModel.setRouteName(start + " - " + end);

        routeText.setText(viewModel.getRouteName());
        TextView sizeText = (TextView) findViewById(R.id.txtSearchResultSize);

        sizeText.setText(String.valueOf(size) + " " + getString(R.string.stops));

        TextView distanceText = (TextView) findViewById(R.id.txtSearchResultDistance);

        distanceText.setText(DistanceFormatter.formatDistance(distance));

    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tapping a row starts the map screen with the whole path under "shelters" and the tapped
        // node under "selected_shelter". The location extras from the incoming intent are carried
        // over as well.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BWResultValues2 item = adapter.getItem(position);

                // A position with no item is ignored, so no map screen is opened.
                if (item != null) {


                    Intent mapIntent = new Intent(getApplicationContext(), RoomJGraphTResultMapActivity.class);
                    Intent resultIntent = getIntent();
                    mapIntent.putStringArrayListExtra("shelters", resultIntent.getStringArrayListExtra("path"));
                    mapIntent.putExtra("selected_shelter", item.getNodeName());

                    // copy location extra params
                    MyLocationHelper.copyLocationExtras(resultIntent, mapIntent);

                    startActivity(mapIntent);
                }
            }
        }));
    }

    /**
     * The listener is registered before the observer, so the observer's setChecked also passes
     * through updateFavorite. It is a no-op there because setFavorite has already been called.
     */
    private void initFavorite() {
        Log.d("JGraphTResultRoomActivi", "initFavorite: ");
        favCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateFavorite(b);
            }
        });

        viewModel.getFavoriteStatus().observe(this, new Observer<Favorite2>() {
            @Override
            public void onChanged(Favorite2 favorite) {
                Log.d("JGraphTResultRoomActivi", "onChanged: fav " + favorite);
                // The flag is set before setChecked so that the listener triggered by setChecked
                // sees matching state and writes nothing.
                viewModel.setFavorite(favorite != null);

                favCheckBox.setChecked(favorite != null);
            }
        });
    }


    private void loadAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void logAnalytics() {
        Intent intent = getIntent();
        String start = intent.getStringExtra(ExtraKeys.start);
        String end = intent.getStringExtra(ExtraKeys.destination);

        // Fetched lazily once and reused on later calls.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        FirebaseEventLogger.logViewSearchResult(start, end, FirebaseEventLogger.EventCategory.BUSWAY, firebaseAnalytics);
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        // favCheckBox and viewModel must be assigned before setupHeader and initFavorite run,
        // because both use them.
        setContentView(R.layout.activity_jgrapht_result2);

        favCheckBox = (CheckBox) findViewById(R.id.chkBWFav);
        viewModel = ViewModelProviders.of(this).get(RoomJGraphTResultActivity2ViewModel.class);

        setupHeader();
        // Must precede loadResults, since the results observer assigns the adapter to
        // recyclerView.
        setupRecyclerView();
        initFavorite();

        loadAds();

        String directRouteName = getIntent().getStringExtra("direct_route_name");
        List<String> path = getIntent().getStringArrayListExtra("path");
        // LocalDateTime.parse needs ISO local date-time text; a missing or malformed "datetime"
        // extra makes it throw here.
        LocalDateTime date = LocalDateTime.parse(getIntent().getStringExtra("datetime"));

        loadResults(path, date, directRouteName);
        logAnalytics();
    }


    /**
     * Up/Home restarts the main menu rather than going back. Every item returns true, so nothing
     * is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // Return to Main Menu
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }

        return true;
    }


}
