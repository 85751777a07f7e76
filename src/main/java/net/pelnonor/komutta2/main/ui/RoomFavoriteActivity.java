/*
 * Lists saved favourites from a view model and opens the matching screen when one is tapped. A tap
 * looks up the stored Favorite2 by the item's id, then dispatches on its FavType to one of four
 * open methods that build an Intent from the favourite's name and comma-separated param. A busway
 * favourite saved only by name instead starts RoomSearchWithNearService, whose answer arrives over
 * the Otto bus: receiveFinishSearch opens the result screen and receiveFailSearch shows a toast,
 * and both hide the progress bar. The activity is registered on the bus only between onResume and
 * onPause, so answers posted while it is paused do not reach it.
 */
package net.pelnonor.komutta2.main.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.FavoriteAdapter;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.list.FavoriteItem;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta2.angkot.ui.RoomAngkotRouteActivity;
import net.pelnonor.komutta2.busway.location.MyLocationHelper;
import net.pelnonor.komutta2.busway.service.RoomSearchWithNearService;
import net.pelnonor.komutta2.busway.ui.BWRouteActivity2;
import net.pelnonor.komutta2.busway.ui.RoomJGraphTResultActivity;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.main.ui.viewmodel.RoomFavoriteActivityViewModel;
import net.pelnonor.komutta2.taxi.ui.PhoneDialog2;
import net.pelnonor.komutta2.train.ui.RoomStationScheduleActivity;

public class RoomFavoriteActivity extends AppCompatActivity implements
        RecyclerItemClickListener.OnItemClickListener {
    /**
     * Replaced by each list the view model emits and by the delete-all action; onItemClick maps a
     * tapped position to an item through it.
     */
    private FavoriteAdapter favoriteAdapter;
    private RecyclerView favoriteList;
    private ProgressBar progressBar;
    private RoomFavoriteActivityViewModel viewModel;

    /**
     * The progress bar stays visible until receiveFinishSearch or receiveFailSearch hides it.
     */
    private void startSearchService(String start, String destination) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intentService = new Intent(this,
                RoomSearchWithNearService.class);
        intentService.putExtra(ExtraKeys.start, start);
        intentService.putExtra(ExtraKeys.destination, destination);
        startService(intentService);
    }

    /**
     * Two param shapes are handled: an empty or null param means the name holds "start -
     * destination", and any other param must be "none,<corridor id>". Any other shape returns
     * without opening anything.
     */
    private void openBusway(Favorite2 fav) {
        String name = fav.getName();
        if (name == null) {
            return;
        }

        String param = fav.getParam();
        if (param == null || "".equals(param)) {
            // only pinned name Busway favorite
            String[] routeName = name.split(" - ");
            // For example, the name "Stop A - Stop B" splits into start "Stop A" and destination
            // "Stop B"; a name with no " - " or with more than one yields a different count and
            // starts no search.
            if (routeName.length == 2) {
                startSearchService(routeName[0], routeName[1]);
            }
        } else {
            // corridor id
            String[] params = param.split(",");
            if (params.length != 2) {
                return;
            }
            String routeUrl = params[0];
            String callKey = params[1];
            // With param "none,7", routeUrl is "none" and BWRouteActivity2 opens with corridor_id
            // 7; any other first part opens nothing.
            if ("none".equals(routeUrl)) {
                // The second part must be a decimal integer, because Integer.valueOf throws
                // NumberFormatException otherwise.
                Integer corridorId = Integer.valueOf(callKey);
                Intent showDirectIntent = new Intent(this,
                        BWRouteActivity2.class);
                showDirectIntent.putExtra("corridor_id", corridorId);
                startActivity(showDirectIntent);
            }
        }
    }

    private void openTrain(Favorite2 fav) {
        Intent showSchedule = new Intent(this,
                RoomStationScheduleActivity.class);
        showSchedule.putExtra("station", fav.getName());
        // The schedule screen always receives the station name unchanged and the range
        // DayType.NEXT.
        showSchedule.putExtra("range", ScheduleEntry.DayType.NEXT);
        startActivity(showSchedule);
    }

    private void openTaxi(Favorite2 fav) {
        Log.d("RoomFavoriteActivity", "showTaxi: param " + fav.getParam());
        // The param must hold a decimal taxi id such as "15"; Integer.parseInt throws
        // NumberFormatException for a null or non-numeric value.
        int taxiId = Integer.parseInt(fav.getParam());
        Intent showTaxiInfo = new Intent(RoomFavoriteActivity.this,
                PhoneDialog2.class);
        showTaxiInfo.putExtra("taxi_id", taxiId);
        startActivity(showTaxiInfo);
    }

    /**
     * Uses the same "none,<id>" param shape as openBusway, passing the id as id_trayek; the name
     * must contain at least one "-" to supply both vehicle fields.
     */
    private void openAngkot(Favorite2 fav) {
        if (fav.getName() == null || fav.getParam() == null) {
            return;
        }
        String param = fav.getParam();
        String[] params = param.split(",");
        if (params.length != 2) {
            return;
        }
        String routeUrl = params[0];
        String callKey = params[1];
        if ("none".equals(routeUrl)) {
            Integer trayekId = Integer.valueOf(callKey);
            Intent showDirectIntent = new Intent(this,
                    RoomAngkotRouteActivity.class);
            showDirectIntent.putExtra("id_trayek", trayekId);

            // Only the first two parts are used, trimmed: "A - 05" gives vehicle_name "A" and
            // vehicle_no "05", and "A-B-C" gives "A" and "B".
            String[] vehicle = fav.getName().split("-");
            showDirectIntent.putExtra("vehicle_name", vehicle[0].trim());
            showDirectIntent.putExtra("vehicle_no", vehicle[1].trim());
            startActivity(showDirectIntent);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        // The title and icon are set on the toolbar itself, after it has become the support action
        // bar.
        toolbar.setTitle(getString(R.string.favourite));
        toolbar.setNavigationIcon(R.drawable.ic_favorite_white_36dp);
    }

    private void setupRecyclerView() {
        favoriteList = (RecyclerView) findViewById(R.id.rcyFavorite);
        // Fixed size tells the list that its own size does not depend on the adapter's contents,
        // so content changes do not re-measure it.
        favoriteList.setHasFixedSize(true);
        favoriteList.addItemDecoration(
                new TaggedDividerDecoration(this, 1));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        favoriteList.setLayoutManager(linearLayoutManager);
        // Taps on rows are routed to onItemClick on this activity.
        favoriteList.addOnItemTouchListener(
                new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    private void observeFavorites() {
        // Each emitted list gets a brand-new FavoriteAdapter rather than an update to the old one,
        // so favoriteAdapter always matches what the list shows.
        viewModel.getFavorites().observe(this, new Observer<List<FavoriteItem>>() {
            @Override
            public void onChanged(List<FavoriteItem> favoriteItems) {
                Log.d("RoomFavoriteActivity", "onChanged: items size "+
                        favoriteItems.size());
                favoriteAdapter = new FavoriteAdapter(RoomFavoriteActivity.this,
                        favoriteItems);
                favoriteList.setAdapter(favoriteAdapter);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter currently attached, which is the last list received or
        // the empty list set by delete-all.
        FavoriteItem favItem = favoriteAdapter.getItem(position);
        // A section header has no id and opens nothing.
        if (favItem.getItemId() == null) {
            return;
        }

        // The favourite is read asynchronously through LiveData; a missing row arrives as null and
        // opens nothing.
        final LiveData<Favorite2> favoriteData = viewModel.getFavorite(favItem.getItemId());
        favoriteData.observe(this, new Observer<Favorite2>() {
            @Override
            public void onChanged(Favorite2 fav) {
                // One answer per tap, so a later change to the favourites opens nothing.
                favoriteData.removeObserver(this);
                if (fav == null) {
                    return;
                }
                // Stored types that map to none of the four cases fall through the switch and open
                // nothing.
                FavType favType = FavType.toEnum(fav.getType());

                switch (favType) {
                    case BUSWAY:
                        openBusway(fav);
                        break;
                    case TRAIN:
                        openTrain(fav);
                        break;
                    case TAXI:
                        openTaxi(fav);
                        break;
                    case ANGKOT:
                        openAngkot(fav);
                        break;
                }
            }
        });
    }

    /**
     * The view model and the list view are created before observeFavorites, whose callback uses
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setupToolbar();
        progressBar = (ProgressBar) findViewById(R.id.pbFav);
        viewModel = ViewModelProviders.of(this)
                .get(RoomFavoriteActivityViewModel.class);
        setupRecyclerView();
        observeFavorites();
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated favorite menu supplies the delete-all item that onOptionsItemSelected
        // handles.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorite, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After clearing, the list is shown empty at once; reading it back could race the delete.
        // Every item is reported as handled.
        if (item.getItemId() == R.id.fav_menu_delete_all) {
            viewModel.clear();
            favoriteAdapter = new FavoriteAdapter(this, new ArrayList<FavoriteItem>());
            favoriteList.setAdapter(favoriteAdapter);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume, so bus events reach this
        // activity only while it is resumed.
        BusProvider.BUS.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
        // The favourites are observed again on each resume, on top of the observation started in
        // onCreate.
        observeFavorites();
    }

    /**
     * Called by the Otto bus for each posted LabelWrapper while registered; the label becomes a
     * long toast.
     */
    @com.squareup.otto.Subscribe
    public void receiveFailSearch(LabelWrapper message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message.getLabel(), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the search result onto the result screen's extras: name as start, address as
     * destination, count as size, website as direct_route_name, timestamp as text and tags as the
     * path list.
     */
    @com.squareup.otto.Subscribe
    public void receiveFinishSearch(StopDetails payload) {
        progressBar.setVisibility(View.GONE);
        Intent jGraphTIntent = new Intent(getApplicationContext(),
                RoomJGraphTResultActivity.class);
        jGraphTIntent.putExtra(ExtraKeys.start, payload.getName());
        MyLocationHelper.appendStartLocation(jGraphTIntent, payload);
        jGraphTIntent.putExtra(ExtraKeys.destination, payload.getAddress());
        MyLocationHelper.appendDestLocation(jGraphTIntent, payload);
        jGraphTIntent.putExtra(ExtraKeys.size, payload.getCount());
        jGraphTIntent.putExtra(ExtraKeys.distance, payload.getDistance());
        jGraphTIntent.putExtra("direct_route_name", payload.getWebsite());
        jGraphTIntent.putExtra("datetime", payload.getTimestamp().toString());
        // The cast requires getTags to return an ArrayList instance; any other List implementation
        // throws ClassCastException here.
        jGraphTIntent.putStringArrayListExtra("path",
                (ArrayList<String>) payload.getTags());
        startActivity(jGraphTIntent);
    }
}
