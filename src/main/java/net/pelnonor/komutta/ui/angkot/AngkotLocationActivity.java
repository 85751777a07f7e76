/*
 * Lets the user pick a stop name from a fast-scrolling list and returns it to the caller as the
 * "location" result extra. onCreate sets up the toolbar and list and gets the node and route DAOs
 * from DatabaseManager. loadList then fills the list from one of those DAOs, chosen by the "type"
 * intent extra, and initAds loads the banner. The DAOs are fetched before loadList because both
 * loaders read them. Tapping a row ends the activity with RESULT_OK.
 */
package net.pelnonor.komutta.ui.angkot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.FastScrollAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AngkotLocationActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    private AngkotNodeDao dataSource;
    private AngkotRouteDao routeSource;
    private FastScrollAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Reads every row of the node table and appends its "name" column to strList. A null cursor
     * leaves the list unchanged; otherwise the cursor is closed once all rows are read.
     */
    private void loadNames(List<String> strList) {
        Cursor c = dataSource.queryAll();
        if (c == null) return;

        if (c.moveToFirst()) {
            do {
                strList.add(c.getString(c.getColumnIndex("name")));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Works like loadNames, but asks the route DAO for node names of one vehicle type and reads
     * the first column of each row rather than a named column.
     */
    private void loadNamesByType(List<String> strList, int type) {
        Cursor c = routeSource.queryNodeNamesByType(type);
        if (c == null) return;

        if (c.moveToFirst()) {
            do {
                strList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.pick_bus_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyAngkotLocationList);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        fastScroller.setSectionIndicator((xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator) findViewById(R.id.fast_scroller_section_title_indicator));

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // restoreScrollPosition also installs the LinearLayoutManager, and no other call here sets
        // one, so without this step the list would have no layout manager.
        restoreScrollPosition(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void loadList() {
        List<String> locationList = new ArrayList<>();

        Intent intent = getIntent();
        int typeVal = intent.getIntExtra("type", 0);
        final RNType type = RNType.toEnum(typeVal);

        Log.d("AngkotLocationActivity", "Type: " + type);

        // Only the four single-vehicle node types filter by type, passing the raw int code on to
        // the query. Any other value, including the default 0 when the extra is missing, lists
        // every node.
        switch (type) {
            case ANGKOT_NODE_BUS:
            case ANGKOT_NODE_BUS_AC:
            case ANGKOT_NODE_MINIBUS:
            case ANGKOT_NODE_ANGKOT:
                loadNamesByType(locationList, typeVal);
                break;
            default:
                loadNames(locationList);
                break;
        }

        adapter = new FastScrollAdapter(this, locationList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_location);

        initToolbar();
        initRecyclerView();

        dataSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotNodeDao();
        routeSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotRouteDao();

        loadList();
        initAds();
    }

    /**
     * Keeps the first fully visible row across a layout manager swap. On the first call there is
     * no manager yet, so the position is 0 and the list starts at the top; otherwise the position
     * is read from the old manager before it is replaced.
     */
    public void restoreScrollPosition(RecyclerView recyclerView) {
        int topViewPosition = 0;
        if (recyclerView.getLayoutManager() != null)
            topViewPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.scrollToPosition(topViewPosition);
    }

    @Override
    public void onItemClick(View view, int position) {
        String item = adapter.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("location", item);

        // The caller receives the chosen name under "location", and finishing right away hands
        // control back to it.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
