package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.RouteNodeRepository;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;
import net.pelnonor.komutta2.iap.billing.BillingManager;

@Deprecated
public class SearchRouteActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SearchRouteActivity";

    /**
     * Top source shelter of bus route
     */
    private AutoCompleteTextView txtStart;

    /**
     * Destination shelter of bus route
     */
    private AutoCompleteTextView txtDest;

    /**
     * search mode
     * 1 = search route
     * 2 = search shelter(s) near by
     */
    int searchMode;

    /**
     * reference of interstitial ad object
     */
    InterstitialAd mInterstitialAd;

    private List<String> shelterNames;

    /**
     * Call search query in service.
     * Service will call activity using the event bus when done.
     *
     * @param start start shelter name
     * @param dest  destination shelter name
     */
    private void startSearchService(String start, String dest) {
        Intent searchService = new Intent(this, SearchWithNearService.class);
        searchService.putExtra(ExtraKeys.start, start);
        searchService.putExtra(ExtraKeys.destination, dest);
        startService(searchService);
    }

    /**
     * Validate input from user before proceed.
     * Generate error/validation message if not valid.
     *
     * @param start    text from start field
     * @param dest     text from destination field
     * @return true if both fields are valid, false otherwise.
     */
    private boolean validateInput(String start, String dest) {
        String msg = "";

        // A missing list blocks every search rather than letting it run unchecked.
        if (null == shelterNames) {
            msg = "Shelter list is not populated!";
        } else {
            // Both fields are checked and their messages appended, so one toast reports every
            // problem at once. List.contains is exact and case-sensitive.
            if ("".equals(start)) {
                msg += "Please input shelter name in " + getText(R.string.start) + " field.\n";
            } else if (!shelterNames.contains(start)) {
                msg += "\"" + start + "\" " + getString(R.string.not_exist) + "\n";
            }

            if (dest.equals("")) {
                msg += "Please input shelter name in " + getText(R.string.to) + " field.\n";
            } else if (!shelterNames.contains(dest)) {
                msg += "\"" + dest + "\" " + getString(R.string.not_exist);
            }
        }

        if (!msg.equals("")) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check existing purchase status.
     * If purchase item available, hide ads.
     */
    private void checkPremium() {
        BillingManager billingManager = BillingManager.getInstance(this.getApplicationContext());
        billingManager.observePurchases(this, listResource -> {
            if (listResource.data != null) {
                for (Purchase purchase : listResource.data) {
                    Log.d(TAG, "purchase: " + purchase.getSku());
                    if (purchase.getSku().equals("komutta.star1")) {
                        AdsManager.INSTANCE.setShowAds(false);
                        Log.i(TAG, "Premium content available. Disabling ads!");
                        // setupAds already ran in onCreate. It runs again here after the ads flag
                        // changes, so the banner and interstitial setup follow the new value.
                        setupAds();
                        // Only the first matching purchase matters. Stopping here keeps setupAds
                        // from running once per extra match.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Initialize ads banner and interstitial ads - supported by Google AdMob
     */
    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
        if (AdsManager.INSTANCE.canShow()) {
            mInterstitialAd = AdsManager.INSTANCE.initInterstitial(this);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    AdsManager.INSTANCE.requestNewInterstitial(mInterstitialAd);
                    dispatchMode();
                }
            });
        }
    }

    /**
     * Initial toolbar on top of the screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.search_route));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Initial entry field with auto complete feature.
     */
    private void setupInputs() {
        // Check if there's a start station being passed to here
        Intent i = getIntent();
        String fromStation = i.getStringExtra("FROM_STATION");
        // A missing or empty extra leaves the start field as the layout sets it.
        if (null != fromStation && !"".equals(fromStation)) {
            txtStart.setText(fromStation);
        }

        // Auto Complete for start input
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_item_text, shelterNames);
        // Each field gets its own adapter. An ArrayAdapter keeps its own filter results, so a
        // shared one would let typing in one field change the other field's suggestions.
        txtStart.setAdapter(adapter);

        // Auto Complete for destination input
        adapter = new ArrayAdapter<>(this,
                R.layout.simple_item_text, shelterNames);
        txtDest.setAdapter(adapter);
    }

    /**
     * Switch contents between start and destination field
     */
    private void swapInputs() {
        // Both values are trimmed, so surrounding spaces are dropped by a swap.
        String start = txtStart.getText().toString().trim();
        String dest = txtDest.getText().toString().trim();
        txtStart.setText(dest);
        txtDest.setText(start);
    }

    /**
     * Show the interstitial ad if loaded, otherwise run the selected mode.
     * Does nothing while ads are shown but no interstitial exists.
     */
    private void showInterstitialThenDispatch() {
        if (AdsManager.INSTANCE.canShow()) {
            if (null == mInterstitialAd) {
                return;
            }
            if (mInterstitialAd.isLoaded()) {
                // When this branch is taken nothing is dispatched here. dispatchMode then runs
                // only from the listener set in setupAds, which reads searchMode at that later
                // time.
                mInterstitialAd.show();
                return;
            }
        }
        dispatchMode();
    }

    private void dispatchMode() {
        if (1 == searchMode) {
            startSearch();
        } else if (2 == searchMode) {
            openNearByShelters();
        }
    }

    /**
     * Start actual search on shelter/route in service
     */
    private void startSearch() {
        Log.d(TAG, "Show Result!");

        String start = txtStart.getText().toString().trim();
        String dest = txtDest.getText().toString().trim();

        // Validation runs after the ad step, so invalid input still goes through the interstitial
        // before the error toast appears.
        if (!validateInput(start, dest))
            return;

        startSearchService(start, dest);
    }

    /**
     * Open activity of near by shelters
     */
    private void openNearByShelters() {
        Intent intent = new Intent(this, BuswayNearByActivity.class);
        startActivity(intent);
    }

    /**
     * Handle received from selection activity with result
     * @param requestCode 1 for start shelter, 2 for destination shelter
     * @param resultCode value -1 for selected, any other will be skipped.
     * @param data contains only shelter name that will be updated to the edit text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // A RESULT_OK from SelectShelterActivity always carries a bundle with the "shelter"
            // key. Request codes 1 and 2 match those sent from onClick; any other code is ignored.
            Bundle bundle = data.getExtras();
            AutoCompleteTextView txt;
            switch (requestCode) {
                case 1:
                    txt = txtStart;
                    break;
                case 2:
                    txt = txtDest;
                    break;
                default:
                    return;
            }
            txt.setText(bundle.getString("shelter"));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnSwitch:
                swapInputs();
                break;
            case R.id.btnSearch:
                // searchMode is stored before dispatching because the dispatch may be deferred to
                // the ad listener, which reads the field only when it fires.
                searchMode = 1;
                showInterstitialThenDispatch();
                break;
            case R.id.btnBrowseStart:
                intent = new Intent(this, SelectShelterActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnBrowseDestination:
                intent = new Intent(this, SelectShelterActivity.class);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Initial UI and its components.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_search_route);
        txtStart = (AutoCompleteTextView) findViewById(R.id.aucStart);
        txtDest = (AutoCompleteTextView) findViewById(R.id.aucDestination);

        // default for search route
        searchMode = 1;

        // This must load before setupInputs, which builds the autocomplete adapters from this
        // list. It must also load before any search, because validateInput rejects a null list.
        shelterNames = RouteNodeRepository.loadShelterNames(DatabaseManager.getInstance(getApplicationContext()).getRouteDao());

        setupToolbar();
        setupInputs();
        // checkPremium may call setupAds again from its observer. The call below always runs, with
        // the flag as it stands at this point.
        checkPremium();
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.busway, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Option Menu Selected " + item.getTitle());

        Intent intent;
        switch (item.getItemId()) {
            case R.id.busway_menu_map:
                intent = new Intent(this, BWMapActivity.class);
                startActivity(intent);
                return true;
            case R.id.busway_menu_fav:
                intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                return true;
            case R.id.busway_menu_near_by:
                // Same ordering as the search button: the mode must be stored before a dispatch
                // that may be deferred.
                searchMode = 2;
                showInterstitialThenDispatch();
                return true;
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is paired with registration in onResume, so results posted by the search service
        // reach this activity only while it is resumed.
        BusProvider.BUS.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    /**
     * Receive failed result from the search service
     * @param label message in LabelWrapper
     */
    @com.squareup.otto.Subscribe
    public void receiveFailSearch(LabelWrapper label) {
        Toast.makeText(this, label.getLabel(), Toast.LENGTH_LONG).show();
    }

    /**
     * Receive finish result from the search service
     * @param details shelter detail and list
     */
    @com.squareup.otto.Subscribe
    public void receiveFinishSearch(StopDetails details) {
        // StopDetails is reused as a carrier. Name holds the start, address the destination, count
        // the size, website the direct route name and tags the path.
        Intent intent = new Intent(getApplicationContext(), JGraphtResultActivity2.class);
        intent.putExtra(ExtraKeys.start, details.getName());
        intent.putExtra(ExtraKeys.destination, details.getAddress());
        intent.putExtra(ExtraKeys.size, details.getCount());
        intent.putExtra(ExtraKeys.distance, details.getDistance());
        intent.putExtra("direct_route_name", details.getWebsite());
        intent.putExtra("datetime", details.getTimestamp().toString());
        // The cast requires getTags to return an ArrayList. Any other List type throws
        // ClassCastException here.
        intent.putStringArrayListExtra("path", (ArrayList<String>) details.getTags());

        startActivity(intent);
    }
}
