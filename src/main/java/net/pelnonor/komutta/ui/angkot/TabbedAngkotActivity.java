/*
 * Tabbed screen with five pages of route-type fragments, a floating action menu holding a
 * location-search button and a number-search button, and a banner ad. Both buttons open one shared
 * AngkotSearchDialog. Each time, the dialog is set up again for its search option and for the
 * route type that matches the current tab. Its data comes from a lazily created CursorRouteSource.
 * The dialog reports back through onSearch, which opens the search result screen. Purchases
 * observed from BillingManager can turn ads off and rerun the ad setup.
 */
package net.pelnonor.komutta.ui.angkot;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.adapter.pager.TransportPagerAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.dialog.angkot.AngkotSearchDialog;
import net.pelnonor.komutta.dialog.angkot.CursorRouteSource;
import net.pelnonor.komutta.dialog.angkot.RouteSource;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.ui.angkot.fragments.AngkotFragment;
import net.pelnonor.komutta.ui.angkot.fragments.BusAcFragment;
import net.pelnonor.komutta.ui.angkot.fragments.BusFragment;
import net.pelnonor.komutta.ui.angkot.fragments.DamriFragment;
import net.pelnonor.komutta.ui.angkot.fragments.MiniBusFragment;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;

public class TabbedAngkotActivity extends AppCompatActivity
        implements View.OnClickListener, AngkotSearchDialog.SearchListener {

    private ViewPager viewPager;
    /**
     * Fragment class names in tab order. The index of each name must match the cases in
     * nodeTypeFor, from 0 for angkot to 4 for minibus.
     */
    private ArrayList<String> pageClassNames;
    private FloatingActionButton searchLocationFab;
    private FloatingActionButton searchNumberFab;
    private FloatingActionMenu searchMenu;
    private AngkotSearchDialog searchDialog;
    /**
     * Created on first use by getSearchProvider and reused by the dialog afterwards.
     */
    private CursorRouteSource searchRepository;
    private FirebaseAnalytics analytics;

    /**
     * Maps the current tab index to a route node type. Any index outside 0 to 4 yields
     * ANGKOT_NODE_ALL.
     */
    private RNType nodeTypeFor(int index) {
        RNType type;
        switch (index) {
            case 0:
                type = RNType.ANGKOT_NODE_ANGKOT;
                break;
            case 1:
                type = RNType.ANGKOT_NODE_BUS;
                break;
            case 2:
                type = RNType.ANGKOT_NODE_BUS_AC;
                break;
            case 3:
                type = RNType.ANGKOT_NODE_DAMRI;
                break;
            case 4:
                type = RNType.ANGKOT_NODE_MINIBUS;
                break;
            default:
                type = RNType.ANGKOT_NODE_ALL;
                break;
        }
        return type;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupFabs() {
        searchMenu = findViewById(R.id.menu_angkot_search);
        searchLocationFab = findViewById(R.id.fab_search_bus_location);
        searchNumberFab = findViewById(R.id.fab_search_bus_no);
        searchMenu.setAnimated(true);
        searchMenu.setClosedOnTouchOutside(true);

        searchLocationFab.setOnClickListener(this);
        searchNumberFab.setOnClickListener(this);
    }

    /**
     * The observer is tied to this activity's lifecycle and runs on every emission. Null data is
     * ignored. The scan stops at the first purchase with SKU "komutta.star1", which turns ads off
     * and reruns setupAds so the banner follows the new setting.
     */
    private void checkPurchases() {
        BillingManager.getInstance(getApplicationContext()).observe(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(Resource<List<Purchase>> resource) {

                if (resource.data != null) {
                    Iterator<Purchase> iter = resource.data.iterator();

                    while (iter.hasNext()) {
                        Purchase purchase = iter.next();
                        Log.d("TabbedAngkotActivity", "purchase: " + purchase.getSku());
                        if (purchase.getSku().equals("komutta.star1")) {
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.i("TabbedAngkotActivity", "Premium content available. Disabling ads!");
                            setupAds();
                            break;
                        }
                    }
                }
            }
        });
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);

        // Also called again from checkPurchases after ads have been disabled.
        AdsManager.INSTANCE.initAds(adView);
    }

    private void showSearchLocationDialog() {

        Log.d("TabbedAngkotActivity", "showSearchLocationDialog: " +
                "view pager current item " + viewPager.getCurrentItem() + " " + pageClassNames.get(viewPager.getCurrentItem()));

        // The dialog is built only once and reused, and its listener is attached only when it is
        // built.
        if (searchDialog == null) {
            searchDialog = AngkotSearchDialog.newInstance("Search Angkot", getSearchProvider());
            searchDialog.setListener(this);
        }
        // Option, type and hint are reset on every show, because both buttons share the same
        // dialog instance.
        searchDialog.setSearchOption(AngkotSearchDialog.SearchOption.BY_LOCATION);
        searchDialog.setRouteType(nodeTypeFor(viewPager.getCurrentItem()));
        searchDialog.setHint(getString(R.string.search_bus_location));
        searchDialog.show(getSupportFragmentManager(), "Search angkot dialog");
    }

    private void showSearchNumberDialog() {

        Log.d("TabbedAngkotActivity", "showSearchNumberDialog: " +
                "view pager current item " + viewPager.getCurrentItem() + " " + pageClassNames.get(viewPager.getCurrentItem()));

        if (searchDialog == null) {
            searchDialog = AngkotSearchDialog.newInstance("Search Angkot", getSearchProvider());
            searchDialog.setListener(this);
        }
        searchDialog.setSearchOption(AngkotSearchDialog.SearchOption.BY_NUMBER);

        // Uses the same tab-to-type mapping as the location search, so both searches are limited
        // to the visible tab's route type.
        searchDialog.setRouteType(nodeTypeFor(viewPager.getCurrentItem()));
        searchDialog.setHint(getString(R.string.search_bus_no));
        searchDialog.show(getSupportFragmentManager(), "Search angkot dialog");
    }

    /**
     * Both DAOs come from the DatabaseManager singleton, and the source wrapping them is built on
     * the first call only.
     */
    private RouteSource getSearchProvider() {
        if (searchRepository == null) {
            AngkotTrayekDao routeDao =
                    DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();
            AngkotNodeDao nodeDao =
                    DatabaseManager.getInstance(getApplicationContext()).getAngkotNodeDao();
            searchRepository = new CursorRouteSource(routeDao, nodeDao);
        }

        return searchRepository;
    }

    @Override
    public void onSearch(String criteria, AngkotSearchDialog.SearchOption option) {
        // A null or empty criterion is dropped silently and no screen opens.
        if (criteria == null || "".equals(criteria)) return;

        Intent intent = new Intent(this, AngkotSearchResultActivity.class);
        intent.putExtra("search_criteria", criteria);
        // The option enum travels as a Serializable extra alongside the criteria string.
        intent.putExtra("search_option", option);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search menu without animation, and only leaves the screen when
        // the menu is already closed.
        if (searchMenu.isOpened()) {
            searchMenu.toggle(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_search_bus_location:
                showSearchLocationDialog();
                break;
            case R.id.fab_search_bus_no:
                showSearchNumberDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_angkot);

        // This order fixes both the tab order and the index mapping used by nodeTypeFor.
        pageClassNames = new ArrayList<>();
        pageClassNames.add(AngkotFragment.class.getName());
        pageClassNames.add(BusFragment.class.getName());
        pageClassNames.add(BusAcFragment.class.getName());
        pageClassNames.add(DamriFragment.class.getName());
        pageClassNames.add(MiniBusFragment.class.getName());

        viewPager = findViewById(R.id.viewpager);
        TransportPagerAdapter adapter =
                new TransportPagerAdapter(getSupportFragmentManager(), this, pageClassNames);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The tabs take their titles and count from the pager adapter.
        tabLayout.setupWithViewPager(viewPager);

        setupToolbar();
        // Purchases are observed before the first ad setup, and setupAds runs again if a premium
        // purchase appears.
        checkPurchases();
        setupFabs();
        setupAds();

        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.angkot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case android.R.id.home:
                // Up navigation opens a fresh main menu through ActivityUtil.startFreshActivity.
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
            case R.id.menu_favorite:
                intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.angkot_menu_info:
                intent = new Intent(this, AngkotInfoActivity.class);
                startActivity(intent);
                break;
        }
        // Reports every item as handled, including ones not matched above.
        return true;
    }
}
