/*
 * Shows a tabbed screen of transport types, with floating buttons that open a search dialog whose
 * queries go on to RoomAngkotSearchResultActivity. The tabs come from a JSON array of labels
 * emitted by the view model: setupViewPager turns each emission into fragment class names stored
 * in tabFragments. toRNType reads the same list to give the dialog the route type of the current
 * tab. A billing observer turns ads off when a matching purchase is found, and the options menu
 * opens the info screen, the favorites screen or the main menu.
 */
package net.pelnonor.komutta2.angkot.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.pager.TransportPagerAdapter;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.ui.angkot.AngkotInfoActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.angkot.ui.fragment.AngkotFragment;
import net.pelnonor.komutta2.angkot.ui.fragment.BusAcFragment;
import net.pelnonor.komutta2.angkot.ui.fragment.BusFragment;
import net.pelnonor.komutta2.angkot.ui.fragment.DamriFragment;
import net.pelnonor.komutta2.angkot.ui.fragment.MiniBusFragment;
import net.pelnonor.komutta2.angkot.ui.viewmodel.RoomTabbedAngkotActivityViewModel;
import net.pelnonor.komutta2.angkot.ui2.AngkotSearchDialog;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class RoomTabbedAngkotActivity extends AppCompatActivity
        implements View.OnClickListener,
        AngkotSearchDialog.SearchListener {

    private ViewPager viewPager;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton searchLocationFab;
    private FloatingActionButton searchNumberFab;

    private RoomTabbedAngkotActivityViewModel viewModel;

    /**
     * Created on first use and shared by both buttons. Only the search type, route type and hint
     * change between shows.
     */
    private AngkotSearchDialog searchDialog;
    private FirebaseAnalytics analytics;
    /** The tab fragments' class names in tab order, as the city's "Angkot" row lists them. */
    private final List<String> tabFragments = new ArrayList<>();

    /**
     * Maps each known label to a fragment class name, in JSON order. For example, ["Bus","Angkot"]
     * gives BusFragment then AngkotFragment. Unknown labels are skipped, and a repeated label is
     * added again. A parse failure prints its stack trace and keeps any names added before it.
     */
    private void addFragments(List<String> fragmentNames, String fragmentInfo){
        Log.d("RoomTabbedAngkotActivit", "addFragments: "+fragmentInfo);

        try {
            JSONArray jsonArray = new JSONArray(fragmentInfo);

            for (int i = 0; i< jsonArray.length(); i++){
                String data = jsonArray.getString(i);
                Log.d("RoomTabbedAngkotActivit", "addFragments: "+data);

                switch (data){
                    case "Angkot":
                        fragmentNames.add(AngkotFragment.class.getName());
                        break;
                    case "Bus":
                        fragmentNames.add(BusFragment.class.getName());
                        break;
                    case "Minibus":
                        fragmentNames.add(MiniBusFragment.class.getName());
                        break;
                    case "AC Bus":
                        fragmentNames.add(BusAcFragment.class.getName());
                        break;
                    case "Damri":
                        fragmentNames.add(DamriFragment.class.getName());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The route type follows the fragment shown at the tab index, in whatever order the city's
     * JSON lists the tabs; an index without a tab gives all.
     */
    private RNType toRNType(int position){
        // With tabs [Bus, Angkot], index 1 gives ANGKOT_NODE_ANGKOT. Before any JSON arrives the
        // list is empty, so every index gives ANGKOT_NODE_ALL.
        String fragment = position < tabFragments.size() ? tabFragments.get(position) : "";

        if (AngkotFragment.class.getName().equals(fragment))
                return RNType.ANGKOT_NODE_ANGKOT;
        if (BusFragment.class.getName().equals(fragment))
                return RNType.ANGKOT_NODE_BUS;
        if (BusAcFragment.class.getName().equals(fragment))
                return RNType.ANGKOT_NODE_BUS_AC;
        if (DamriFragment.class.getName().equals(fragment))
                return RNType.ANGKOT_NODE_DAMRI;
        if (MiniBusFragment.class.getName().equals(fragment))
                return RNType.ANGKOT_NODE_MINIBUS;
        return RNType.ANGKOT_NODE_ALL;

    }

    private void setupViewPager(){
        // The list lives outside the observer; each non-empty emission rebuilds it, so a second
        // emission replaces the tabs instead of adding to them.
        final List<String> fragmentNames = tabFragments;

        // Assigned before the observer is registered, because each emission sets the adapter on
        // it.
        viewPager = findViewById(R.id.viewpager);

        viewModel.getTabTitle()
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String fragmentInfo) {
                        // A null or empty emission leaves the current tabs in place and only logs
                        // an error.
                        if (fragmentInfo != null && !"".equals(fragmentInfo)) {
                            fragmentNames.clear();
                            addFragments(fragmentNames, fragmentInfo);

                            // Each emission builds a new pager adapter from the rebuilt list and
                            // rebinds the tab layout to the pager.
                            TransportPagerAdapter adapter = new TransportPagerAdapter(getSupportFragmentManager(), RoomTabbedAngkotActivity.this, fragmentNames);
                            viewPager.setAdapter(adapter);
                            TabLayout tabLayout = findViewById(R.id.sliding_tabs);
                            tabLayout.setupWithViewPager(viewPager);
                        } else {
                            Log.e("RoomTabbedAngkotActivit", "onChanged: Angkot submenu content is null");
                        }

                    }
                });

    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Both buttons share this activity as their listener, and onClick tells them apart by view id.
     */
    private void setupFabs(){
        fabMenu = findViewById(R.id.menu_angkot_search);
        searchLocationFab = findViewById(R.id.fab_search_bus_location);
        searchNumberFab = findViewById(R.id.fab_search_bus_no);

        fabMenu.setIconAnimated(true);
        fabMenu.setClosedOnTouchOutside(true);

        searchLocationFab.setOnClickListener(this);
        searchNumberFab.setOnClickListener(this);

    }

    /**
     * Observes the billing resource for this activity's lifecycle. The first purchase whose SKU
     * equals the string checked here turns ads off, and the loop then stops.
     */
    private void checkPremiumPurchase(){
        BillingManager.getInstance(getApplicationContext())
                .observe(this, new Observer<Resource<List<Purchase>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<List<Purchase>> listResource) {

                        if (listResource.data != null ) {
                            for (Purchase purchase :listResource.data ) {
                                Log.d("RoomTabbedAngkotActivit", "purchase: "+purchase.getSku());
                                if (purchase.getSku().equals("komutta.star1")) {
                                    AdsManager.INSTANCE.setShowAds(false);
                                    Log.i("RoomTabbedAngkotActivit", "Premium content available. Disabling ads!");
                                    // initAds runs again after setShowAds(false), so the ad view
                                    // is set up under the updated flag. This can happen after the
                                    // setupAds call in onCreate.
                                    setupAds();
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void setupAds(){
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }


    private void showLocationSearch(){
        if (searchDialog == null){
            searchDialog = AngkotSearchDialog.newInstance("Search Angkot", viewModel.getDataSource());
            searchDialog.setListener(this);
        }

        searchDialog.setSearchType(AngkotSearchDialog.SearchType.BY_LOCATION);
        // The dialog's route type follows the tab visible when the button is tapped.
        searchDialog.setRouteType(toRNType(viewPager.getCurrentItem()));
        searchDialog.setHint(getString(R.string.search_bus_location));
        searchDialog.show(getSupportFragmentManager(), "Search angkot dialog");
    }

    private void showNumberSearch(){
        if (searchDialog == null){
            searchDialog = AngkotSearchDialog.newInstance("Search Angkot", viewModel.getDataSource());
            searchDialog.setListener(this);
        }

        searchDialog.setSearchType(AngkotSearchDialog.SearchType.BY_NUMBER);
        searchDialog.setRouteType(toRNType(viewPager.getCurrentItem()));
        searchDialog.setHint(getString(R.string.search_bus_no));
        searchDialog.show(getSupportFragmentManager(), "Search angkot dialog");
    }



    /**
     * Null or empty criteria are dropped. The search type travels as a Serializable extra under
     * the keys that RoomAngkotSearchResultActivity reads.
     */
    @Override
    public void onSearch(String criteria, AngkotSearchDialog.SearchType searchType) {
        if (criteria == null || "".equals(criteria)){
            return;
        }

        Intent intent = new Intent(RoomTabbedAngkotActivity.this, RoomAngkotSearchResultActivity.class);
        intent.putExtra("search_criteria", criteria);
        intent.putExtra("search_option", searchType);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open button menu, and only leaves the screen when the menu is
        // already closed.
        if (fabMenu.isOpened()){
            fabMenu.close(false);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fab_search_bus_no:
                showNumberSearch();
                break;
            case R.id.fab_search_bus_location:
                showLocationSearch();
                break;
        }
    }

    /**
     * The view model must exist before setupViewPager observes it, and the pager must exist before
     * a button can open the dialog, which reads its current item. checkPremiumPurchase is
     * registered before the first setupAds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_angkot);

        viewModel = ViewModelProviders.of(this).get(RoomTabbedAngkotActivityViewModel.class);

        setupViewPager();

        setupToolbar();
        checkPremiumPurchase();
        setupFabs();
        setupAds();

        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.angkot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each branch starts a screen, and home restarts MainMenu. Every item, handled or not,
        // returns true.
        switch (item.getItemId()) {
            case R.id.angkot_menu_info:
                intent = new Intent(this, AngkotInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_favorite:
                intent = new Intent(this, RoomFavoriteActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }

        return true;
    }
}
