/*
 * Shows a computed busway trip between two stops. The intent supplies the start and destination
 * names, stop count, distance, the stop path and an ISO date-time. setupToolbar fills the header
 * and sets the route name "start - destination", which setupFavorite then reads. The view model
 * loads one BWResultValues2 per stop for the path and date-time, and each emission replaces the
 * list adapter. Tapping a row opens JGraphtResultMapActivity with the whole path and the tapped
 * stop, and each launch logs a route search to Firebase Analytics.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.ui.map.JGraphtResultMapActivity;
import net.pelnonor.komutta2.busway.ui.viewmodel.JGraphtResultActivity2ViewModel;

import org.threeten.bp.LocalDateTime;

public class JGraphtResultActivity2 extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Replaced on every result emission; the item click listener reads rows from whichever adapter
     * is current.
     */
    private BusWayStatusAdapter adapter;
    private CheckBox favoriteCheckBox;


    private JGraphtResultActivity2ViewModel viewModel;

    /**
     * Created on first use by logAnalytics.
     */
    private FirebaseAnalytics analytics;

    private void loadResults(List<String> path, LocalDateTime dateTime, String routeName) {
        // Each emission builds a new adapter over the returned list rather than updating the old
        // one.
        viewModel.loadResults(path, dateTime, routeName).observe(this, new Observer<List<BWResultValues2>>() {
            @Override
            public void onChanged(@Nullable List<BWResultValues2> resultValues) {
                adapter = new BusWayStatusAdapter(JGraphtResultActivity2.this, resultValues);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.busway));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        String start = intent.getStringExtra(ExtraKeys.start);
        String destination = intent.getStringExtra(ExtraKeys.destination);
        // Missing count and distance extras default to 0, which shows "0" followed by the stops
        // string and the formatted zero distance.
        int size = intent.getIntExtra(ExtraKeys.size, 0);
        double distance = intent.getDoubleExtra(ExtraKeys.distance, 0);

        TextView txtSearchResultRoute =
                findViewById(R.id.txtSearchResultRoute);
        // Route name is set here, for example "Harmoni - Blok M" from those two extras;
        // setupFavorite and the favorite toggle depend on it, so this must run after the view
        // model exists and before setupFavorite.
        viewModel.setRouteName(start + " - " + destination);
        txtSearchResultRoute.setText(viewModel.getRouteName());
        TextView txtSearchResultSize =
                findViewById(R.id.txtSearchResultSize);
        txtSearchResultSize.setText(String.valueOf(size) + " " + getString(R.string.stops));

        TextView txtSearchResultDistance = findViewById(R.id.txtSearchResultDistance);
        txtSearchResultDistance.setText(DistanceFormatter.formatDistance(distance));

    }


    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Uses the application context for the touch helper and for the map intent.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BWResultValues2 item = adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getApplicationContext(), JGraphtResultMapActivity.class);
                    Intent parentIntent = getIntent();
                    // The map receives the same "path" list this screen was started with, under
                    // the key "shelters", plus the tapped stop's name.
                    intent.putStringArrayListExtra("shelters", parentIntent.getStringArrayListExtra("path"));
                    intent.putExtra("selected_shelter", item.getNodeName());
                    // Location extras from the starting intent are passed on unchanged to the map
                    // activity.
                    MyLocationHelper.copyLocationExtras(parentIntent, intent);

                    startActivity(intent);
                }
            }
        }));
    }

    private void setupFavorite() {
        // The initial state is set before the listener is attached, so restoring it does not call
        // toggleFavorite or show a toast.
        favoriteCheckBox.setChecked(viewModel.isFavorite(viewModel.getRouteName()));
        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The view model performs the add or remove and returns the text shown to the
                // user.
                String message = viewModel.toggleFavorite(isChecked);
                Toast.makeText(JGraphtResultActivity2.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }


    private void logAnalytics() {
        Intent intent = getIntent();
        String start = intent.getStringExtra(ExtraKeys.start);
        String destination = intent.getStringExtra(ExtraKeys.destination);

        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        // Logs the start and destination under the busway category.
        FirebaseEventLogger.logRouteSearch(start, destination, FirebaseEventLogger.EventCategory.BUSWAY, analytics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jgrapht_result2);

        favoriteCheckBox = (CheckBox) findViewById(R.id.chkBWFav);
        // The view model must exist before setupToolbar, which stores the route name in it.
        viewModel = ViewModelProviders.of(this).get(JGraphtResultActivity2ViewModel.class);
        setupToolbar();
        setupRecyclerView();
        setupFavorite();

        setupAds();
        String routeName = getIntent().getStringExtra("direct_route_name");
        loadResults(
                getIntent().getStringArrayListExtra("path"),
                LocalDateTime.parse(getIntent().getStringExtra("datetime")),
                routeName
        );
        logAnalytics();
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
