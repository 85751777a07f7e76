/*
 * Lets the user pick a shelter from an expandable list of corridors and returns the chosen name to
 * the activity that started it. onCreate gets both DAOs, sets up the list view and fills it with
 * corridor rows. Tapping a corridor row inserts or removes its shelter rows directly below it,
 * which are loaded from the route DAO on each expand. Tapping a shelter row returns its name with
 * RESULT_OK and finishes, while the back key returns RESULT_CANCELED.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.adapter.ExpandableCorridorAdapter;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;

public class SelectShelterActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private CorridorDao corridorDao;
    private RouteDao shelterDao;

    private RecyclerView corridorList;
    private ExpandableCorridorAdapter adapter;

    /**
     * Builds one shelter row per name the cursor yields for the corridor id, and closes the cursor
     * once it has been read. A null cursor or an empty result gives an empty list, so expanding
     * that corridor inserts nothing.
     */
    private List<ExpandableItem> loadShelters(Corridor parent) {
        List<ExpandableItem> shelters = new ArrayList<>();
        Cursor cursor = shelterDao.queryDistinctNodeNames(parent.getId());

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    Node shelter = new Node();
                    shelter.setName(name);
                    // view type 2 = shelter row
                    shelter.setViewType(2);
                    shelters.add(shelter);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return shelters;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.select_shelter));
    }

    private void setupRecyclerView() {
        corridorList = (RecyclerView) findViewById(R.id.rcyShelterName);
        corridorList.setHasFixedSize(true);
        corridorList.addItemDecoration(new TaggedDividerDecoration(this, LinearLayoutManager.VERTICAL));

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        corridorList.setLayoutManager(mLayoutManager);
        // Registers this activity as the touch handler, so every tap on a row reaches onItemClick
        // with its adapter position.
        corridorList.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(mAdView);
    }

    /**
     * The adapter is kept in a field because onItemClick reads view types and items through it and
     * inserts or removes child rows in it.
     */
    private void loadCorridors() {
        List<Corridor> corridors = CorridorHelper.getAllCorridors(corridorDao);
        List<ExpandableItem> items = new ArrayList<>();
        items.addAll(corridors);
        adapter = new ExpandableCorridorAdapter(this, items);
        corridorList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_select_shelter);

        corridorDao = DatabaseManager.getInstance(this).getCorridorDao();
        shelterDao = DatabaseManager.getInstance(this).getRouteDao();

        // setupRecyclerView must run before loadCorridors, because loadCorridors sets the adapter
        // on the view that setupRecyclerView looks up.
        setupToolbar();
        setupRecyclerView();
        setupAds();
        loadCorridors();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // on("Back") hard key pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports a cancel with no data, so a caller that only acts on RESULT_OK leaves its
            // field unchanged.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewType = adapter.getItemViewType(position);

        // view type 1 = corridor row, 2 = shelter row
        if (1 == viewType) {
            Corridor corridor = (Corridor) adapter.getItem(position);
            // Child rows sit directly after their corridor. For a corridor at position 3, shelters
            // are inserted starting at position 4, and collapsing removes them starting at 4.
            int toBeInsert = position + 1;
            if (corridor.isExpanded()) {
                adapter.removeChildren(toBeInsert);
                corridor.setExpanded(false);
            } else {
                // The shelter names are queried again on every expand rather than cached from an
                // earlier expand.
                List<ExpandableItem> items = loadShelters(corridor);
                adapter.insertChildren(toBeInsert, items);
                corridor.setExpanded(true);
            }
        } else if (2 == viewType) {
            Node shelter = (Node) adapter.getItem(position);
            Bundle resBundle = new Bundle();
            // The name is stored under the "shelter" key, which is the key the caller reads back
            // from the result extras.
            resBundle.putString("shelter", shelter.getName());
            Intent result = new Intent();
            result.putExtras(resBundle);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
