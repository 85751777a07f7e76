/*
 * Shows a tabbed busway screen whose tabs come from a JSON menu list delivered by the view model,
 * plus a search flow that starts a background route search and opens a result screen when it
 * finishes. Every non-empty menu value rebuilds the tabs: addFragments maps each label to a
 * fragment class name, and a new pager adapter and tab binding are made from that list. Searches
 * go through one of two dialogs chosen by a preference; picking a start or destination opens a
 * shelter chooser with request code 1 or 2, and onActivityResult writes the pick back into the
 * dialog and, for the second dialog, the view model. The search service reports through the Otto
 * bus, which this activity listens on only between onResume and onPause, so events posted while it
 * is paused do not reach it.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.busway.selection.adapter.CorridorPagerAdapter;
import net.pelnonor.komutta.busway.placeholder.PlaceholderHolder;
import net.pelnonor.komutta.busway.ui.BuswayNearByActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.KeyboardUtil;
import net.pelnonor.komutta2.busway.dialog.SearchDialog;
import net.pelnonor.komutta2.busway.dialog.SimpleSearchDialog;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.service.RoomSearchWithNearService;
import net.pelnonor.komutta.busway.ui.fragments.BuswayListFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwInfoFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwMapFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwNewsFragment;
import net.pelnonor.komutta2.busway.ui.fragment.BwTcaresFragment;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomTabbedBuswayActivityViewModel;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.iap.billing.BillingManager;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class RoomTabbedBuswayActivity extends AppCompatActivity {
    /**
     * Created lazily by showSearchDialog and then reused; onActivityResult forwards shelter picks
     * to it only once it exists.
     */
    private SearchDialog searchDialog;
    /**
     * Created lazily by showSearchDialog2; its picks also carry coordinates, which are stored in
     * the view model as origin or destination.
     */
    private SimpleSearchDialog searchDialog2;
    /**
     * Holds the origin and destination coordinates between the pick screens and
     * startSearchService, so they survive until the search is started.
     */
    private RoomTabbedBuswayActivityViewModel viewModel;
    private FirebaseAnalytics analytics;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private CorridorPagerAdapter pagerAdapter;
    private ProgressBar progressBar;

    /**
     * The key_my_location preference defaults to false, so unless it is set the stop-only
     * SearchDialog is used. The given text becomes the dialog's preset value.
     */
    private void startSearch(String start) {
        boolean useMyLocation = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(getString(R.string.key_my_location), false);
        if (useMyLocation) {
            showSearchDialog2(start);
        } else {
            showSearchDialog(start);
        }
    }

    /**
     * The progress bar stays visible until receiveFinishSearch or receiveFailSearch hides it.
     * Coordinates are attached only when a label equals one of the two literal placeholders, which
     * are the labels SelectShelterActivity2 returns with a location; any other text is sent as a
     * plain stop name. Example: start "My Location" and destination "Harmoni" give start_latlng
     * plus both names, and no dest_latlng.
     */
    private void startSearchService(String start, String destination) {
        progressBar.setVisibility(View.VISIBLE);
        Intent service = new Intent(this, RoomSearchWithNearService.class);
        // If user opted to use starting location for search
        if ("My Location".equals(start) || "Map Location".equals(start)) {
            service.putExtra("start_latlng", viewModel.getOrigin());
        }
        service.putExtra(ExtraKeys.start, start);
        // If user opted to use destination location for search
        if ("My Location".equals(destination) || "Map Location".equals(destination)) {
            service.putExtra("dest_latlng", viewModel.getDestination());
        }
        service.putExtra(ExtraKeys.destination, destination);
        startService(service);
    }

    /**
     * Appends to the caller's list without clearing it, so the caller clears first. Unknown labels
     * are skipped, so ["Busway","Foo","Map"] yields two tabs, BuswayListFragment then
     * BwMapFragment. On a JSON error the stack trace is printed and any entries added before the
     * failure stay in the list.
     */
    private void addFragments(List<String> fragments, String menuJson) {
        Log.d("RoomTabbedBuswayActivit", "addFragments: " + menuJson);
        try {
            JSONArray array = new JSONArray(menuJson);
            for (int qq = 0; qq < array.length(); qq++) {
                String menu = array.getString(qq);
                Log.d("RoomTabbedBuswayActivit", "addFragments: " + menu);

                String className = null;
                switch (menu) {
                    case "Busway":
                        className = BuswayListFragment.class.getName();
                        break;
                    case "News":
                        className = BwNewsFragment.class.getName();
                        break;
                    case "Info":
                        className = BwInfoFragment.class.getName();
                        break;
                    case "TCares":
                        className = BwTcaresFragment.class.getName();
                        break;
                    case "Map":
                        className = BwMapFragment.class.getName();
                        break;
                }

                // A null class name means the label matched no case, so nothing is added for it.
                if (className != null) {
                    fragments.add(className);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the busway list tab shows the button, tinted orange each time it is shown; every other
     * tab hides it. This runs only from onPageSelected, so nothing here sets the button before the
     * first page change.
     */
    private void updateFabVisibility(String fragmentName) {
        if (BuswayListFragment.class.getName().equals(fragmentName)) {
            fab.setVisibility(View.VISIBLE);
            // Get the color
            int color = android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.tj_orange);
            fab.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("RoomTabbedBuswayActivit", "onActivityResult: " + requestCode + "," + resultCode);
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            if (searchDialog != null) {
                switch (requestCode) {
                    case 1:
                        String origin = bundle.getString("shelter");
                        // Update the text
                        searchDialog.setStartText(origin);
                        break;
                    case 2:
                        String dest = bundle.getString("shelter");
                        // Update the text
                        searchDialog.setDestinationText(dest);
                        break;
                }
            }

            if (searchDialog2 != null) {
                switch (requestCode) {
                    case 1:
                        String origin = bundle.getString("shelter");
                        searchDialog2.setStartText(origin);
                        viewModel.setOrigin((LatLng) bundle.getParcelable("latlng"));
                        break;
                    case 2:
                        String destination = bundle.getString("shelter");
                        searchDialog2.setDestinationText(destination);
                        viewModel.setDestination((LatLng) bundle.getParcelable("latlng"));
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabbed_busway);
        progressBar = findViewById(R.id.pbBusway);

        viewModel = ViewModelProviders.of(this).get(RoomTabbedBuswayActivityViewModel.class);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        setupViewPager();
        setupToolbar();
        setupFab();
        checkPremium();
        initAds();

        // If there is any starting destination coming from shelter page.
        String from_shelter = getIntent().getStringExtra("from_shelter");
        // A non-empty from_shelter extra opens the search dialog at once with that text preset.
        if (from_shelter != null && !"".equals(from_shelter)) {
            Log.d("RoomTabbedBuswayActivit", "onCreate: from shelter " + from_shelter);
            startSearch(from_shelter);
        }
    }

    /**
     * The home button is enabled here, but onOptionsItemSelected handles it by starting MainMenu
     * fresh rather than normal up navigation.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Only pager index 0 reacts, opening a search with an empty preset; taps on other pages do
     * nothing. Index 0 is whichever fragment addFragments listed first.
     */
    private void setupFab() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        startSearch("");
                        break;
                }
            }
        });
    }

    /**
     * The fragments list is captured by both the observer and the page listener, so onPageSelected
     * always indexes the list the current adapter was built from. A null or empty menu value only
     * logs an error and leaves the existing tabs in place.
     */
    private void setupViewPager() {
        List<String> fragments = new ArrayList<>();

        viewPager = findViewById(R.id.viewpager);

        viewModel.getBuswayName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String menuJson) {
                if (menuJson != null && !"".equals(menuJson)) {
                    // Clearing first keeps tabs from a previous menu value from piling up, since
                    // addFragments only appends.
                    fragments.clear();
                    addFragments(fragments, menuJson);
                    // getSupportFragmentManager() is passed through as the adapter's first argument.
                    pagerAdapter = new CorridorPagerAdapter(getSupportFragmentManager(), RoomTabbedBuswayActivity.this, fragments);
                    viewPager.setAdapter(pagerAdapter);
                    // Each rebuild adds a new listener, so the old ones are removed first to avoid
                    // handling every page change several times.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The position matches an entry in fragments because the adapter was
                            // built from the same list.
                            String className = fragments.get(position);

                            if (BuswayListFragment.class.getName().equals(className)) {
                                Log.d("RoomTabbedBuswayActivit", "onPageSelected: BW Fragment Selected!");
                            } else if (BwNewsFragment.class.getName().equals(className)) {
                                Log.d("RoomTabbedBuswayActivit", "onPageSelected: Busway News Fragment Selected!");
                                FirebaseEventLogger.logActivityStart(BwNewsFragment.class.getSimpleName(), FirebaseEventLogger.EventCategory.NEWS, analytics);

                                // Each time the news tab is selected, a new PlaceholderHolder is
                                // posted on the shared bus.
                                PlaceholderHolder holder = new PlaceholderHolder();
                                BusProvider.BUS.post(holder);
                            }

                            updateFabVisibility(className);
                        }
                    });

                    TabLayout tabLayout = findViewById(R.id.sliding_tabs);
                    // Re-binding after each rebuild makes the tab strip follow the newly set
                    // adapter.
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    Log.e("RoomTabbedBuswayActivit", "onChanged: Busway submenu content is null");
                }
            }
        });
    }

    /**
     * The observer is tied to this activity's lifecycle and runs on each purchase update. A null
     * data list is ignored. On the first purchase whose SKU equals "komutta.star1", ads are turned
     * off on the shared AdsManager and initAds runs again so this banner reflects the change; the
     * loop then stops.
     */
    private void checkPremium() {
        BillingManager manager = BillingManager.getInstance(getApplicationContext());
        manager.observe(this, new Observer<Resource<List<Purchase>>>() {
            @Override
            public void onChanged(Resource<List<Purchase>> listResource) {
                if (listResource.data != null) {
                    for (Purchase purchase : listResource.data) {
                        Log.d("RoomTabbedBuswayActivit", "purchase: " + purchase.getSku());
                        if (purchase.getSku().equals("komutta.star1")) {
                            AdsManager.INSTANCE.setShowAds(false);
                            Log.i("RoomTabbedBuswayActivit", "Premium content available. Disabling ads!");
                            initAds();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands this screen's banner view to the shared AdsManager; checkPremium calls this again
     * after changing that manager's ads flag.
     */
    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.paged_busway, menu);

        // The icon is wrapped before tinting so the white tint goes on the wrapped drawable, which
        // is then set back on the item.
        Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.action_near_by).getIcon());
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, Color.WHITE);
        menu.findItem(R.id.action_near_by).setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_near_by:
                FirebaseEventLogger.logNearBy(BuswayNearByActivity.class.getSimpleName(), analytics);
                intent = new Intent(this, RoomBwNearByActivity.class);
                startActivity(intent);
                break;
            case R.id.busway_menu_fav:
                intent = new Intent(this, RoomFavoriteActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                // User clicked 'home icon', so go to main menu
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }
        return true;
    }

    /**
     * Unregistering here pairs with the register in onResume; events posted while paused are not
     * delivered to this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.BUS.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    /**
     * Otto delivers a successful search result here. The StopDetails fields are reused as
     * carriers: name is the start, address the destination, count the size, website the direct
     * route name, the timestamp goes as text, and tags as the path list. Location extras are added
     * by MyLocationHelper for each end.
     */
    @com.squareup.otto.Subscribe
    public void receiveFinishSearch(StopDetails stopDetails) {
        progressBar.setVisibility(View.GONE);

        // Open result page
        Intent intent = new Intent(getApplicationContext(), RoomJGraphTResultActivity.class);
        intent.putExtra(ExtraKeys.start, stopDetails.getName());
        MyLocationHelper.appendStartLocation(intent, stopDetails);

        intent.putExtra(ExtraKeys.destination, stopDetails.getAddress());
        MyLocationHelper.appendDestLocation(intent, stopDetails);

        intent.putExtra(ExtraKeys.size, stopDetails.getCount());
        intent.putExtra(ExtraKeys.distance, stopDetails.getDistance());
        intent.putExtra("direct_route_name", stopDetails.getWebsite());
        intent.putExtra("datetime", stopDetails.getTimestamp().toString());
        intent.putStringArrayListExtra("path", (ArrayList<String>) stopDetails.getTags());
        startActivity(intent);
    }

    /**
     * A failed search arrives as a LabelWrapper whose label is the message shown in the long
     * toast.
     */
    @com.squareup.otto.Subscribe
    public void receiveFailSearch(LabelWrapper stopDetails) {
        progressBar.setVisibility(View.GONE);
        // Show error toast
        Toast.makeText(this, stopDetails.getLabel(), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is built only on the first call, so the preset given on later calls is not
     * applied to it. It is backed by the view model's stop repository, and every show logs a
     * dialog-shown event.
     */
    private void showSearchDialog(String defaultDestination) {
        if (searchDialog == null) {
            searchDialog = SearchDialog.newInstance("Search Busway", viewModel.getStopRepository(), defaultDestination);
            searchDialog.setListener(new SearchDialog.SearchListener() {
                @Override
                public void onSearch(String origin, String destination) {
                    Log.d("RoomTabbedBuswayActivit", "onSearch: " + origin + "," + destination);
                    // Hide the keyboard
                    KeyboardUtil.hideKeyboard(RoomTabbedBuswayActivity.this);
                    // Start the search process
                    startSearchService(origin, destination);
                }

                @Override
                public void onPickStart() {
                    Intent intent = new Intent(getApplicationContext(), RoomSelectShelterActivity.class);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onPickDestination() {
                    Intent intent = new Intent(getApplicationContext(), RoomSelectShelterActivity.class);
                    startActivityForResult(intent, 2);
                }
            });
        }
        searchDialog.show(getSupportFragmentManager(), "Search BW dialog");
        FirebaseEventLogger.logDialogShown(SearchDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY, analytics);
    }

    /**
     * Follows the same build-once pattern as showSearchDialog but without a stop repository. Its
     * pickers open RoomSelectShelterActivity2, whose results onActivityResult reads for both
     * "shelter" and "latlng".
     */
    private void showSearchDialog2(String defaultDestination) {
        if (searchDialog2 == null) {
            searchDialog2 = SimpleSearchDialog.newInstance("Search Busway", defaultDestination);
            searchDialog2.setListener(new SimpleSearchDialog.SimpleSearchListener() {
                @Override
                public void onSearch(String origin, String destination) {
                    Log.d("RoomTabbedBuswayActivit", "onSearch: " + origin + "," + destination);
                    // Hide the keyboard
                    KeyboardUtil.hideKeyboard(RoomTabbedBuswayActivity.this);
                    // Start the search process
                    startSearchService(origin, destination);
                }

                @Override
                public void onPickStart() {
                    Intent intent = new Intent(getApplicationContext(), RoomSelectShelterActivity2.class);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onPickDestination() {
                    Intent intent = new Intent(getApplicationContext(), RoomSelectShelterActivity2.class);
                    startActivityForResult(intent, 2);
                }
            });
        }
        searchDialog2.show(getSupportFragmentManager(), "Search BW dialog 2");
        FirebaseEventLogger.logDialogShown(SimpleSearchDialog.class.getSimpleName(), FirebaseEventLogger.EventCategory.BUSWAY, analytics);
    }
}
