/*
 * Shows the busway screen. It holds a tabbed ViewPager of seven fragment pages, a floating action
 * button whose tint, visibility and search dialog follow the selected page, and ads that a
 * matching purchase turns off. A route search starts from one of two dialogs, chosen by a shared
 * preference. Shelter picks come back through onActivityResult and fill the dialog that launched
 * them, with coordinates kept in the view model. The search runs in SearchWithNearService, which
 * answers over the event bus with a failure label or a StopDetails result that opens the result
 * screen; the activity only receives those events while registered between onResume and onPause.
 */
package net.pelnonor.komutta.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.busway.selection.adapter.CorridorPagerAdapter;
import net.pelnonor.komutta.busway.feeder.FeederLookupDialog;
import net.pelnonor.komutta.busway.feeder.FeederSearchDialog;
import net.pelnonor.komutta.busway.placeholder.PlaceholderHolder;
import net.pelnonor.komutta.busway.ui.fragments.BuswayFeederFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayInfoFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayListFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayMapFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayNewsFragment;
import net.pelnonor.komutta.busway.ui.fragments.BuswayTcaresFragment;
import net.pelnonor.komutta.busway.ui.fragments.CorridorListFragment;
import net.pelnonor.komutta.busway.ui.fragments.CorridorRouteFragment;
import net.pelnonor.komutta.busway.viewmodel.TabbedBuswayActivityViewModel;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta2.busway.dialog.SearchDialog;
import net.pelnonor.komutta2.busway.dialog.SimpleSearchDialog;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;
import net.pelnonor.komutta2.busway.ui.SelectShelterActivity2;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;

public class TabbedBuswayActivity extends AppCompatActivity {
    private static final String TAG = "TabbedBuswayActivity";

    /**
     * Built in setupViewPager from the list of page class names, which also fixes the tab order.
     */
    private CorridorPagerAdapter pagerAdapter;
    /**
     * Made visible when a search service starts and hidden only when one of the two bus events
     * arrives, success or failure.
     */
    private ProgressBar progressBar;

    private FloatingActionButton fab;
    /**
     * The dialogs are created on first show and then kept, so the listener and the view model
     * state passed to newInstance are captured once per activity instance.
     */
    private SearchDialog busSearchDialog;
    private SimpleSearchDialog busSearchDialog2;
    private FeederSearchDialog feederSearchDialog;
    private FeederLookupDialog tjdbSearchDialog;
    private FirebaseAnalytics analytics;

    private ViewPager mViewPager;
    /**
     * Keeps the start and end coordinates between a shelter pick and the service start, and
     * supplies corridor, route and shelter state to the dialogs.
     */
    private TabbedBuswayActivityViewModel viewModel;

    /**
     * Matches fully qualified class names from setupViewPager's list. Each of the three search
     * pages gets its own tint and a visible button, and every other page hides it; for example,
     * selecting the news page (position 3) falls to the else branch and sets GONE.
     */
    private void updateFabForPage(String pageName) {
        if (BuswayListFragment.class.getName().equals(pageName)) {
            // use orange
            fab.setVisibility(View.VISIBLE);
            int color = R.color.tj_orange;
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), color)));
        } else if (BuswayFeederFragment.class.getName().equals(pageName)) {
            int color = R.color.feeder;
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), color)));
            fab.setVisibility(View.VISIBLE);
        } else if (CorridorRouteFragment.class.getName().equals(pageName)) {
            int color = R.color.tjdb;
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), color)));
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Coordinates are attached only when an endpoint is one of the two literal labels "My
     * Location" or "Map Location"; shelter names travel as plain text. For start "My Location" and
     * a shelter as destination, the intent carries start_latlng from the view model, start and
     * destination, but no dest_latlng.
     */
    private void startSearchService(String start, String destination) {
        // Stays visible until receiveFinishSearch or receiveFailSearch hides it.
        progressBar.setVisibility(View.VISIBLE);
        Intent i = new Intent(TabbedBuswayActivity.this, SearchWithNearService.class);

        if ("My Location".equals(start) || "Map Location".equals(start)) {
            i.putExtra("start_latlng", viewModel.getStartPoint());
        }

        i.putExtra(ExtraKeys.start, start);

        if ("My Location".equals(destination) || "Map Location".equals(destination)) {
            i.putExtra("dest_latlng", viewModel.getEndPoint());
        }
        i.putExtra(ExtraKeys.destination, destination);
        startService(i);
    }

    /**
     * Both result screens read the chosen place from the "location" extra.
     */
    private void openFeederResults(String location) {
        Intent i = new Intent(TabbedBuswayActivity.this, FeederSearchResultActivity.class);
        i.putExtra("location", location);
        startActivity(i);
    }

    private void openTjdbResults(String location) {
        Intent i = new Intent(TabbedBuswayActivity.this, TjdbSearchResultActivity.class);
        i.putExtra("location", location);
        startActivity(i);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar exists once setSupportActionBar has installed the toolbar, so the title
        // and up button are set right after it.
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupFab() {
        // setup fab for busway search
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches on pager position, so the first three entries of setupViewPager's list
                // must stay the busway list, feeder and corridor route pages in that order. Other
                // positions do nothing, which matches updateFabForPage hiding the button there.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        // check shared preference if using my location or picking shelter!
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The preference defaults to false, so without a stored choice the
                        // shelter-picking dialog opens.
                        if (sharedPreferences.getBoolean(getString(R.string.key_my_location), false)) {
                            showBusSearchDialog2();
                        } else {
                            showBusSearchDialog();
                        }

                        break;
                    case 1:
                        showFeederSearchDialog();
                        break;
                    case 2:
                        showTjdbSearchDialog();
                        break;
                }
            }
        });
    }

    private void setupViewPager() {
        // setup viewpager
        final List<String> pageClassNames = new ArrayList<>();
        // The listener below captures this same list, so a position from onPageSelected maps
        // straight to the page's class name.
        pageClassNames.add(BuswayListFragment.class.getName());
        pageClassNames.add(BuswayFeederFragment.class.getName());
        pageClassNames.add(CorridorRouteFragment.class.getName());
        pageClassNames.add(BuswayNewsFragment.class.getName());
        pageClassNames.add(BuswayInfoFragment.class.getName());
        pageClassNames.add(BuswayTcaresFragment.class.getName());
        pageClassNames.add(BuswayMapFragment.class.getName());

        pagerAdapter = new CorridorPagerAdapter(getSupportFragmentManager(), this, pageClassNames);

        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the feeder, route and news pages send analytics events; the other pages
                // only log before the button is updated.
                String pageName = pageClassNames.get(position);
                if (BuswayListFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: BW Fragment Selected!");
                } else if (BuswayFeederFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: Feeder Fragment Selected!");
                    FirebaseEventLogger.logActivityStart(TAG, FirebaseEventLogger.EventCategory.BUSWAY_FEEDER, analytics);
                } else if (CorridorRouteFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: TJDB Fragment Selected!");
                    FirebaseEventLogger.logActivityStart(TAG, FirebaseEventLogger.EventCategory.BUSWAY_TJDB, analytics);
                } else if (BuswayNewsFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: Busway News Fragment Selected!");
                    FirebaseEventLogger.logActivityStart(BuswayNewsFragment.class.getSimpleName(), FirebaseEventLogger.EventCategory.NEWS, analytics);
                    // Posts a PlaceholderHolder on the shared bus to tell any registered
                    // subscriber that the news page came into view.
                    BusProvider.BUS.post(new PlaceholderHolder());
                } else if (BuswayInfoFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: Info Fragment Selected!");
                } else if (BuswayTcaresFragment.class.getName().equals(pageName)) {
                    Log.d(TAG, "onPageSelected: TCares Fragment Selected!");
                }

                updateFabForPage(pageName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // add tablayout stuff
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // Tabs are created from the adapter's pages, so they follow the same order as the list
        // above.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * When any purchase's SKU equals "komutta.star1", ads are turned off for AdsManager as a
     * whole.
     */
    private void checkPremiumPurchase() {
        BillingManager bm = BillingManager.getInstance(getApplicationContext());

        bm.observePurchases(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(Resource<List<Purchase>> res) {
                // A Resource without data is ignored, so nothing changes until a purchase list
                // arrives.
                if (res.data != null) {
                    for (Purchase purchase : res.data) {
                        Log.d(TAG, "purchase: " + purchase.getSku());

                        // turn off ads if already purchased this item
                        if (purchase.getSku().equals("komutta.star1")) {
                            // disable ad view
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.i(TAG, "Premium content available. Disabling ads!");

                            // call init to hide ads
                            initAds();
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initAds() {
        // init ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    /**
     * Search goes to startSearchService, and the pickers open SelectShelterActivity with request
     * codes 1 and 2, which onActivityResult sends back to this dialog.
     */
    private void showBusSearchDialog() {
        if (busSearchDialog == null) {
            // Corridor state is read only here, when the dialog is first built.
            busSearchDialog = SearchDialog.newInstance("Search Busway", viewModel.getCorridorState(), "");
            busSearchDialog.setListener(new SearchDialog.SearchListener() {
                @Override
                public void onSearch(String start, String destination) {
                    Log.d(TAG, "onSearch: " + start + "," + destination);

                    // Dismisses the soft keyboard left open by the dialog's text fields before the
                    // progress bar appears.
                    hideKeyboard();
                    startSearchService(start, destination);
                }

                @Override
                public void onPickStart() {
                    Intent i = new Intent(getApplicationContext(), SelectShelterActivity.class);
                    TabbedBuswayActivity.this.startActivityForResult(i, 1);
                }

                @Override
                public void onPickDestination() {
                    Intent i = new Intent(getApplicationContext(), SelectShelterActivity.class);
                    TabbedBuswayActivity.this.startActivityForResult(i, 2);
                }
            });
        }

        busSearchDialog.show(getSupportFragmentManager(), "Search BW dialog");
        FirebaseEventLogger.logDialogShown(SearchDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY, analytics);
    }

    /**
     * My-location dialog. It is built once and reused. It uses SelectShelterActivity2, whose
     * result also carries a "latlng" extra; its picks use request codes 3 and 4.
     */
    private void showBusSearchDialog2() {
        if (busSearchDialog2 == null) {
            busSearchDialog2 = SimpleSearchDialog.newInstance("Search Busway", "");
            busSearchDialog2.setListener(new SimpleSearchDialog.SimpleSearchListener() {
                @Override
                public void onSearch(String start, String destination) {
                    Log.d(TAG, "onSearch: " + start + "," + destination);

                    hideKeyboard();
                    // Same search path as the shelter dialog; the coordinates for location labels
                    // were stored by onActivityResult for codes 3 and 4.
                    startSearchService(start, destination);
                }

                @Override
                public void onPickStart() {
                    Intent i = new Intent(getApplicationContext(), SelectShelterActivity2.class);
                    TabbedBuswayActivity.this.startActivityForResult(i, 3);
                }

                @Override
                public void onPickDestination() {
                    Intent i = new Intent(getApplicationContext(), SelectShelterActivity2.class);
                    TabbedBuswayActivity.this.startActivityForResult(i, 4);
                }
            });
        }

        busSearchDialog2.show(getSupportFragmentManager(), "Search BW dialog 2");
        FirebaseEventLogger.logDialogShown(SimpleSearchDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY, analytics);
    }

    /**
     * Unlike the busway dialogs, a feeder search starts no service and opens
     * FeederSearchResultActivity directly.
     */
    private void showFeederSearchDialog() {
        if (feederSearchDialog == null) {
            feederSearchDialog = FeederSearchDialog.newInstance("Search Feeder", viewModel.getRouteState());
            feederSearchDialog.setListener(new FeederSearchDialog.SearchListener() {
                @Override
                public void onSearch(String location) {
                    Log.d(TAG, "onSearch: location " + location);

                    hideKeyboard();
                    openFeederResults(location);
                }
            });
        }

        feederSearchDialog.show(getSupportFragmentManager(), "Search Feeder dialog");
        FirebaseEventLogger.logDialogShown(FeederSearchDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY_FEEDER, analytics);
    }

    private void showTjdbSearchDialog() {
        if (tjdbSearchDialog == null) {
            // Shelter state from the view model is passed only when the dialog is first built.
            tjdbSearchDialog = FeederLookupDialog.newInstance("Search Tjdb", viewModel.getShelterState());
            tjdbSearchDialog.setLookupListener(new FeederLookupDialog.LookupListener() {
                @Override
                public void onLookup(String location) {
                    Log.d(TAG, "onSearch: location " + location);

                    hideKeyboard();
                    openTjdbResults(location);
                }
            });
        }

        tjdbSearchDialog.show(getSupportFragmentManager(), "Search Feeder dialog");
        FirebaseEventLogger.logDialogShown(FeederLookupDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY_TJDB, analytics);
    }

    /**
     * Hiding the keyboard needs a focused view's window token; with no focused view nothing
     * happens.
     */
    private void hideKeyboard() {
        final View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Requests 1 and 2 come from the shelter dialog's pickers, 3 and 4 from the my-location
     * dialog's, so each result goes only to the dialog that asked for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + "," + resultCode);
        // Cancelled picks are ignored, so the dialog keeps its previous text.
        if (RESULT_OK == resultCode) {
            Bundle b = data.getExtras();
            if (busSearchDialog != null) {
                switch (requestCode) {
                    case 1:
                        busSearchDialog.setStartText(b.getString("shelter"));
                        break;
                    case 2:
                        busSearchDialog.setDestinationText(b.getString("shelter"));
                        break;
                }
            }

            if (busSearchDialog2 != null) {
                switch (requestCode) {
                    case 3:
                        busSearchDialog2.setStartText(b.getString("shelter"));
                        // The coordinates are stored even for a named shelter, but
                        // startSearchService only attaches them when the text is one of the
                        // location labels.
                        viewModel.setStartPoint((LatLng) b.getParcelable("latlng"));
                        break;
                    case 4:
                        busSearchDialog2.setDestinationText(b.getString("shelter"));
                        viewModel.setEndPoint((LatLng) b.getParcelable("latlng"));
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_tabbed_busway);

        progressBar = findViewById(R.id.pbBusway);
        mViewPager = findViewById(R.id.viewpager);
        // The view model must exist before the FAB's dialogs and search service read from it.
        viewModel = ViewModelProviders.of(this).get(TabbedBuswayActivityViewModel.class);
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // Order matters: the FAB must exist before setupViewPager, whose page listener calls
        // updateFabForPage, and analytics is set above for that listener.
        setupToolbar();
        setupFab();
        setupViewPager();
        checkPremiumPurchase();
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.paged_busway, menu);

        // Wrapping the icon lets DrawableCompat apply the white tint, and the wrapped drawable is
        // set back on the item.
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.action_near_by).getIcon());
        DrawableCompat.setTint(drawable, Color.WHITE);
        menu.findItem(R.id.action_near_by).setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Up goes to MainMenu through ActivityUtil.startFreshActivity instead of finishing this
        // screen. The method returns true for every item, including ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
            case R.id.action_near_by:
                // push log event
                FirebaseEventLogger.logNearBy(BuswayNearByActivity.class.getSimpleName(), analytics);

                intent = new Intent(TabbedBuswayActivity.this, BuswayNearByActivity.class);
                startActivity(intent);
                break;
            case R.id.busway_menu_fav:
                intent = new Intent(TabbedBuswayActivity.this, FavoriteActivity.class);
                startActivity(intent);
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events reach this activity only while
        // it is in the foreground.
        BusProvider.BUS.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    @Subscribe
    public void receiveFailSearch(LabelWrapper failure) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(TabbedBuswayActivity.this, failure.getLabel(), Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void receiveFinishSearch(final StopDetails stop) {
        progressBar.setVisibility(View.GONE);

        Intent intent = new Intent(getApplicationContext(), JGraphtResultActivity2.class);
        intent.putExtra(ExtraKeys.start, stop.getName());
        MyLocationHelper.appendStartLocation(intent, stop);

        intent.putExtra(ExtraKeys.destination, stop.getAddress());
        MyLocationHelper.appendDestLocation(intent, stop);

        intent.putExtra(ExtraKeys.size, stop.getCount());
        intent.putExtra(ExtraKeys.distance, stop.getDistance());
        intent.putExtra("direct_route_name", stop.getWebsite());
        intent.putExtra("datetime", stop.getTimestamp().toString());

        // The cast succeeds only when getTags returns an ArrayList, the type
        // putStringArrayListExtra takes.
        ArrayList<String> path = (ArrayList<String>) stop.getTags();
        intent.putStringArrayListExtra("path", path);

        startActivity(intent);
    }
}
