/*
 * Hosts the train section as four tabs: search, news, info and map. They sit in a ViewPager whose
 * page order is fixed by addFragments, and the FAB's position switch depends on that order. The
 * tabs reach this activity through an Otto bus that is registered only while it is resumed. A
 * ScheduleEntry posted there opens RoomStationScheduleActivity with the extras that screen reads,
 * and a LabelHolder shows a snackbar. Station choices go the other way through the activity-scoped
 * TrainTabSharedViewModel, which is set from the "from_station" extra at start and from the map
 * tab's search dialog. A purchase check turns ads off when the premium item is found.
 */
package net.pelnonor.komutta2.train.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.dialog.SearchDialog;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelHolder;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta.schedule.ScheduleMarker;
import net.pelnonor.komutta.schedule.ScheduleStub;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.pelnonor.komutta2.train.adapter.TrainPagerAdapter;
import net.pelnonor.komutta2.train.ui.fragment.TrainInfoFragment;
import net.pelnonor.komutta2.train.ui.fragment.TrainMapFragment;
import net.pelnonor.komutta2.train.ui.fragment.TrainNewsFragment;
import net.pelnonor.komutta2.train.ui.fragment.TrainSearchFragment;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomTabbedTrainActivityViewModel;
import net.pelnonor.komutta2.train.ui.viewmodel.TrainTabSharedViewModel;

public class RoomTabbedTrainActivity extends AppCompatActivity implements SearchDialog.SearchListener {

    /**
     * Anchor for the snackbars shown by receiveMessage.
     */
    private CoordinatorLayout coordinatorLayout;
    private ViewPager viewPager;
    private TrainPagerAdapter pagerAdapter;
    private SearchDialog searchDialog;
    private FloatingActionButton fab;

    private boolean isPremium;
    private FirebaseAnalytics analytics;
    private RoomTabbedTrainActivityViewModel viewModel;
    private TrainTabSharedViewModel sharedViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_train);

        coordinatorLayout = findViewById(R.id.cdtLayout);
        viewPager = findViewById(R.id.viewpager);
        viewModel = ViewModelProviders.of(this).get(RoomTabbedTrainActivityViewModel.class);
        // Obtained with of(this), so any fragment that requests it from this activity's provider
        // gets this same instance.
        sharedViewModel = ViewModelProviders.of(this).get(TrainTabSharedViewModel.class);

        initToolbar();
        initFab();
        // addFragments reads the intent and writes to sharedViewModel, so both view models must
        // exist before this call.
        setupViewPager();

        checkPremiumPurchase();

        initAds();

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paged_train, menu);
        // tint the nearby icon white
        Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.actionNearBy).getIcon());
        // DrawableCompat.wrap returns a drawable that DrawableCompat.setTint can tint on all
        // supported API levels; the wrapped drawable has to be set back on the item for the tint
        // to show.
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, Color.WHITE);
        menu.findItem(R.id.actionNearBy).setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every branch, and any other item, returns true, so no item reaches the superclass.
        switch(id){
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
            case R.id.actionFav:
                Intent intent = new Intent(this, RoomFavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.actionNearBy:

                // Logs the nearby event before opening RoomTrainNearByActivity.
                FirebaseEventLogger.logNearBy("SearchStationActivity", analytics);

                Intent intent2 = new Intent(this, RoomTrainNearByActivity.class);
                startActivity(intent2);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Unregistering in onPause and registering in onResume keep the subscriptions paired and
        // limited to the resumed period. A ScheduleEntry posted while another screen is in front
        // is not delivered here and starts nothing.
        BusProvider.BUS.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.train));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initFab() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions must match the list order in addFragments. On search the FAB only
                // posts a ScheduleMarker for some bus subscriber to act on, while on map it opens
                // the station search.
                switch (viewPager.getCurrentItem()) {
                    // Search
                    case 0:
                        BusProvider.BUS.post(new ScheduleMarker());
                        break;
                    // News and info
                    case 1:
                    case 2:
                        break;
                    // Map
                    case 3:
                        showSearchDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showSearchDialog() {
        // The dialog is created once and reused; setListener(this) sends submissions to
        // onQuerySubmitted.
        if(searchDialog == null) {
            searchDialog = SearchDialog.newInstance("Search", "Station");
            searchDialog.setListener(this);
            LiveData<List<String>> stationNames = viewModel.getStationNames();
            // This observer stays registered, so every later emission of station names replaces
            // the suggestions and shows the dialog again.
            stationNames.observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> names) {
                    searchDialog.setSuggestions(names);
                    // On first use the dialog is shown only from this callback, after the station
                    // names are set as suggestions.
                    searchDialog.show(getSupportFragmentManager(), "search dialog");
                }
            });
        } else {
            searchDialog.show(getSupportFragmentManager(), "search dialog");
        }
    }

    private void setupViewPager() {
        // Final so the page listener can map a selected position back to its fragment class name.
        final List<String> fragments = new ArrayList<>();
        addFragments(fragments, "");

        pagerAdapter = new TrainPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The info tab matches no branch, so the FAB keeps whatever visibility the
                // previous tab left.
                String fragmentName = fragments.get(position);
                if(TrainSearchFragment.class.getName().equals(fragmentName)) {
                    Log.d("RoomTabbedTrainActivity", "onPageSelected: Train  Fragment Selected!");
                    fab.setVisibility(View.VISIBLE);
                } else if(TrainNewsFragment.class.getName().equals(fragmentName)) {
                    Log.d("RoomTabbedTrainActivity", "onPageSelected: Train News Fragment Selected!");
                    FirebaseEventLogger.logActivityStart(TrainNewsFragment.class.getSimpleName(),
                            FirebaseEventLogger.EventCategory.NEWS, analytics);
                    fab.setVisibility(View.GONE);
                    // Each selection of the news tab posts a ScheduleStub on the bus.
                    BusProvider.BUS.post(new ScheduleStub());
                } else if(TrainMapFragment.class.getName().equals(fragmentName)) {
                    Log.d("RoomTabbedTrainActivity", "onPageSelected: Train Map Fragment Selected!");
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The tabs take their titles from the pager adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * trainName is only logged. A missing or empty "from_station" leaves the shared station unset.
     */
    private void addFragments(List<String> fragments, String trainName) {
        Log.d("RoomTabbedTrainActivity", "addFragments: " + trainName);

        Intent intent = getIntent();
        String fromStation = intent.getStringExtra("from_station");
        if(fromStation != null && !"".equals(fromStation)) {
            sharedViewModel.setStation(fromStation);
        }

        // This order defines the tab positions used by the FAB switch and the page listener.
        fragments.add(TrainSearchFragment.class.getName());
        fragments.add(TrainNewsFragment.class.getName());
        fragments.add(TrainInfoFragment.class.getName());
        fragments.add(TrainMapFragment.class.getName());
    }

    private void checkPremiumPurchase() {
        LiveData<Resource<List<Purchase>>> allPurchases = BillingManager.getPurchases(getApplicationContext());
        allPurchases.observe(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(Resource<List<Purchase>> resource) {
                // With null data nothing changes, and ads stay as set up by initAds in onCreate.
                if(resource.data != null) {
                    for(Purchase purchase : resource.data) {
                        Log.d("RoomTabbedTrainActivity", "purchase: " + purchase.getSku());
                        // Only a purchase whose getSku() equals "komutta.star1" counts; the loop stops
                        // at the first match.
                        if(purchase.getSku().equals("komutta.star1")) {
                            isPremium = true;
                            // The flag is set on the shared AdsManager.INSTANCE, and initAds runs
                            // again so this screen's AdView is set up after the change.
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.i("RoomTabbedTrainActivity", "Premium content available. Disabling ads!");

                            initAds();

                            break;
                        }
                    }
                }
            }
        });
    }

    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager adsManager = AdsManager.INSTANCE;
        adsManager.initAds(adView);
    }

    @com.squareup.otto.Subscribe
    public void receiveMessage(LabelHolder labelHolder) {
        // Shows the label of any LabelHolder posted on the bus while this activity is registered.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, labelHolder.getLabel(), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @com.squareup.otto.Subscribe
    public void receiveSearchResult(ScheduleEntry searchResult) {
        Log.d("RoomTabbedTrainActivity", "receiveSearchResult: " + searchResult.getName() +
                " : " + searchResult.getTime() + " : " + searchResult.getDayType());

        Intent intent = new Intent(this, RoomStationScheduleActivity.class);
        // The keys "station", "range" and "time" must match those read in
        // RoomStationScheduleActivity.onCreate.
        intent.putExtra("station", searchResult.getName());
        intent.putExtra("range", searchResult.getDayType());
        intent.putExtra("time", searchResult.getTime());
        startActivity(intent);
    }

    @Override
    public void onQuerySubmitted(String station) {
        Log.d("RoomTabbedTrainActivity", "Searching " + station);
        // Called by the search dialog; the chosen station goes to the shared view model for the
        // tabs to pick up.
        sharedViewModel.selectStation(station);
    }
}
