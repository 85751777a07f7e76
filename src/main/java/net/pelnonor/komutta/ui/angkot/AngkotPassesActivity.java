/*
 * Lists the routes that stop at a chosen location, for one route type. onCreate fetches the trayek
 * and node DAOs and reads the RNType from the "nType" extra. loadPasses then looks up the node
 * named by the "location" extra, queries the routes passing it, drops repeats and shows them. The
 * options menu offers a shortcut to the favourites screen, and up restarts the main menu.
 */
package net.pelnonor.komutta.ui.angkot;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.SelectionAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

@Deprecated
public class AngkotPassesActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    private AngkotTrayekDao dataSource;
    private AngkotNodeDao nodeSource;

    private SelectionAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Read from the serializable "nType" extra in onCreate. When the extra is absent it stays
     * null, and loadPasses builds no list.
     */
    private RNType routeType;

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.available_bus_no));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyAngkotPassesList);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager litem = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(litem);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void loadPasses() {
        if (routeType == null) {
            return;
        }

        Intent intent = getIntent();
        String location = intent.getStringExtra("location");
        // Replaces the subtitle set in initToolbar with the chosen stop; for example, location
        // "Terminal" gives "via Terminal".
        getSupportActionBar().setSubtitle("via " + location);

        Node node = nodeSource.getNodeByName(location);
        List<Trayek> trayeks = new ArrayList<>();
        // A route passes the stop once per direction; it is listed once.
        Set<String> listed = new HashSet<>();

        // The query filters by both route type and node id, and each row is turned into a Trayek
        // with the DAO's own cursor mapper. A null cursor gives an empty list.
        Cursor c = dataSource.queryByNode(routeType, node.getId());
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Trayek trayek = dataSource.cursorToTrayek(c);
                    // The key joins vehicle name and number, so two rows with name "A" and number
                    // "05" both give "A - 05". Set.add returns false for the repeat, so it is
                    // skipped, and trayeks keeps the order in which routes were first seen.
                    if (listed.add(trayek.getVehicleName() + " - " + trayek.getVehicleNo())) trayeks.add(trayek);
                } while (c.moveToNext());
            }
            c.close();
        }
        adapter = new SelectionAdapter(this, trayeks);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_passes);

        initToolbar();
        initRecyclerView();

        dataSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();
        nodeSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotNodeDao();

        routeType = (RNType) getIntent().getSerializableExtra("nType");

        loadPasses();
        initAds();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the favourite action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.favorite_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up restarts the main menu rather than finishing, and the favourite item opens
        // FavoriteActivity on top of this screen. Every item is reported as consumed.
        int i = item.getItemId();
        if (i == android.R.id.home) {
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        } else if (i == R.id.menu_favorite) {
            Intent intentFav = new Intent(this, FavoriteActivity.class);
            startActivity(intentFav);
        }

        return true;
    }
}
