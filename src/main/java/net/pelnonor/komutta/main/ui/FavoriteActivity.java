/*
 * Lists saved favourites grouped by transport type and opens the matching screen when one is
 * tapped. onResume registers with the Otto bus and rebuilds the list from FavoriteDao, and onPause
 * unregisters, so search results arrive only while the screen is in front. A busway favourite
 * without a param starts SearchWithNearService. Its answer comes back over the bus: a LabelWrapper
 * shows its label as a toast, and a StopDetails opens the result screen. Busway, angkot and taxi
 * favourites with a usable param start an activity directly from the id the param holds.
 */
package net.pelnonor.komutta.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.quamevel.transroute.taxi.PhoneDialog;
import net.pelnonor.komutta.adapter.FavoriteAdapter;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.bus.payload.LabelWrapper;
import net.pelnonor.komutta.bus.payload.StopDetails;
import net.pelnonor.komutta.busway.ui.BWRouteActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.model.Favorite;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.ui.angkot.AngkotRouteActivity;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.ExtraKeys;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.list.FavoriteItem;
import net.pelnonor.komutta2.busway.service.SearchWithNearService;
import net.pelnonor.komutta2.busway.ui.JGraphtResultActivity2;

public class FavoriteActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {
    /**
     * Replaced on every loadFavorites. onItemClick reads rows from it by position.
     */
    private FavoriteAdapter adapter;
    private FavoriteDao favoriteDao;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setupToolbar();
        this.progressBar = (ProgressBar) findViewById(R.id.pbFav);
        this.favoriteDao = DatabaseManager.getInstance(this).getFavoriteDao();
        setupRecyclerView();
        setupAds();
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(getString(R.string.favourite));
        mToolbar.setNavigationIcon(R.drawable.ic_favorite_white_36dp);
    }

    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.rcyFavorite);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new TaggedDividerDecoration(this, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void setupAds() {
        AdsManager.INSTANCE.initAds((AdView) findViewById(R.id.adView));
    }

    /**
     * Appends one HEADER row with the section name and no item id, then one CONTENT row per
     * favourite with its id and name. The id is cast from long to int, so only ids that fit in an
     * int pass through unchanged.
     */
    private void addSection(List<FavoriteItem> items, String sectionName, List<Favorite> buswayFavs) {
        FavoriteItem item = new FavoriteItem();
        item.setName(sectionName);
        item.setType(FavoriteItem.RouteItemType.HEADER);
        items.add(item);
        for (Favorite fav : buswayFavs) {
            FavoriteItem item1 = new FavoriteItem();
            item1.setItemId(Integer.valueOf((int) fav.getId().longValue()));
            item1.setName(fav.getName());
            item1.setType(FavoriteItem.RouteItemType.CONTENT);
            items.add(item1);
        }
    }

    /**
     * Sections appear in the fixed order busway, train, taxi, bus, and a type with no favourites
     * gets no header. With no favourites at all, the adapter gets an empty list.
     */
    private void loadFavorites() {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        List<Favorite> buswayFavs = this.favoriteDao.getFavoritesByType(FavType.BUSWAY);
        if (buswayFavs.size() > 0) {
            addSection(items, getString(R.string.busway), buswayFavs);
        }
        List<Favorite> trainFavs = this.favoriteDao.getFavoritesByType(FavType.TRAIN);
        if (trainFavs.size() > 0) {
            addSection(items, getString(R.string.train), trainFavs);
        }
        List<Favorite> taxiFavs = this.favoriteDao.getFavoritesByType(FavType.TAXI);
        if (taxiFavs.size() > 0) {
            addSection(items, getString(R.string.taxi), taxiFavs);
        }
        List<Favorite> angkotFavs = this.favoriteDao.getFavoritesByType(FavType.ANGKOT);
        if (angkotFavs.size() > 0) {
            addSection(items, getString(R.string.bus), angkotFavs);
        }
        this.adapter = new FavoriteAdapter(this, items);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from RecyclerItemClickListener. The favourite is read again from the DAO
        // so that the switch uses its stored type.
        FavoriteItem item = this.adapter.getItem(position);
        // section headers carry no favorite id
        if (item.getItemId() == null) {
            return;
        }
        Favorite fav = this.favoriteDao.getFavorite(item.getItemId());
        switch (fav.getType()) {
            case BUSWAY:
                openBuswayFavorite(fav);
                return;
            case TRAIN:
                openTrainFavorite(fav);
                return;
            case ANGKOT:
                openAngkotFavorite(fav);
                return;
            case TAXI:
                openTaxiFavorite(fav);
                return;
            default:
                return;
        }
    }

    /**
     * A param of the form "none,<id>" opens the corridor route screen with that id as a Long; for
     * example, "none,12" passes corridor_id 12. Any other non-empty param does nothing. With a
     * null or empty param, a name such as "A - B" splits on " - " into start A and destination B
     * for the nearby search. Names without exactly one such separator are ignored.
     */
    private void openBuswayFavorite(Favorite fav) {
        String name;
        String name2 = fav.getName();
        if (name2 != null && (name = fav.getParam()) != null && !"".equals(name)) {
            String[] path = name.split(",");
            if (path.length == 2) {
                String busName = path[0];
                if ("none".equals(busName)) {
                    Intent jIntent = new Intent(this, BWRouteActivity.class);
                    jIntent.putExtra("corridor_id", Long.valueOf(path[1]));
                    startActivity(jIntent);
                }
            }
        } else if (name2 != null) {
            String[] src_dest = name2.split(" - ");
            if (src_dest.length == 2) {
                String start = src_dest[0];
                String dest = src_dest[1];
                // The bar stays visible until a LabelWrapper or StopDetails arrives over the bus.
                this.progressBar.setVisibility(View.VISIBLE);
                Intent jIntent2 = new Intent(this, SearchWithNearService.class);
                jIntent2.putExtra(ExtraKeys.start, start);
                jIntent2.putExtra(ExtraKeys.destination, dest);
                startService(jIntent2);
            }
        }
    }

    private void openTrainFavorite(Favorite fav) {
    }

    /**
     * Uses the same "none,<id>" param format as busway, with the id passed as id_trayek. The name
     * must contain a hyphen: it is split on "-" and the first two parts, trimmed, become bus_name
     * and bus_code. For example, "K1 - Depot" gives "K1" and "Depot".
     */
    private void openAngkotFavorite(Favorite fav) {
        if (fav.getName() != null && fav.getParam() != null) {
            String busName = fav.getParam();
            String[] path = busName.split(",");
            if (path.length == 2) {
                String busName2 = path[0];
                if ("none".equals(busName2)) {
                    String id = path[1];
                    Intent intent = new Intent(this, AngkotRouteActivity.class);
                    intent.putExtra("id_trayek", Long.valueOf(id));
                    String[] split = fav.getName().split("-");
                    intent.putExtra("bus_name", split[0].trim());
                    intent.putExtra("bus_code", split[1].trim());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The param must be a decimal long, passed as _id to PhoneDialog. Long.parseLong throws
     * NumberFormatException for anything else.
     */
    private void openTaxiFavorite(Favorite fav) {
        long string_id = Long.parseLong(fav.getParam());
        Intent taxiIntent = new Intent(this, PhoneDialog.class);
        taxiIntent.putExtra("_id", string_id);
        startActivity(taxiIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorite, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deleting every row and reloading leaves an empty list with no headers.
        if (item.getItemId() == R.id.fav_menu_delete_all) {
            this.favoriteDao.deleteAll();
            loadFavorites();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so bus events reach this activity only between the two
        // calls.
        BusProvider.BUS.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
        // Reloading on every resume shows the favourites currently in the database after the user
        // returns from another screen.
        loadFavorites();
    }

    @com.squareup.otto.Subscribe
    public void receiveFailSearch(LabelWrapper wrapper) {
        this.progressBar.setVisibility(View.GONE);
        Toast.makeText(this, wrapper.getLabel(), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps StopDetails onto the result screen's extras: name as start, address as destination,
     * count as size, website as direct route name and tags as the path list. getTimestamp() must
     * not be null, because toString is called on it.
     */
    @com.squareup.otto.Subscribe
    public void receiveFinishSearch(StopDetails details) {
        this.progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(getApplicationContext(), JGraphtResultActivity2.class);
        intent.putExtra(ExtraKeys.start, details.getName());
        intent.putExtra(ExtraKeys.destination, details.getAddress());
        intent.putExtra(ExtraKeys.size, details.getCount());
        intent.putExtra(ExtraKeys.distance, details.getDistance());
        intent.putExtra("direct_route_name", details.getWebsite());
        intent.putExtra("datetime", details.getTimestamp().toString());
        intent.putStringArrayListExtra("path", (ArrayList) details.getTags());
        startActivity(intent);
    }
}
