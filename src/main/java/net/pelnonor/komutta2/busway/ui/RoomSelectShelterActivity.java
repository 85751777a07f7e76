/*
 * Lets the user pick a busway shelter from corridors grouped in an expandable list, and returns it
 * as an activity result. Corridor headers come from the view model's shelter LiveData. Tapping a
 * header loads its stops on demand and inserts them under it, and tapping it again removes them.
 * Tapping a stop returns its name under "shelter" with RESULT_OK. The back key returns
 * RESULT_CANCELED.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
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
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.adapter.ExpandableCorridorAdapter;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomSelectShelterActivityViewModel;

/**
 * The activity is its own row click handler and is handed to RecyclerItemClickListener in
 * setupRecyclerView.
 */
public class RoomSelectShelterActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Rebuilt on every shelters emission; expanded state shown in the previous adapter is lost
     * when that happens.
     */
    private ExpandableCorridorAdapter adapter;

    private RoomSelectShelterActivityViewModel viewModel;


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.select_shelter));
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyShelterName);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new TaggedDividerDecoration(this, LinearLayoutManager.VERTICAL));

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }


    private void loadAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }


    private void observeShelters() {

        viewModel.getShelters().observe(this, new Observer<List<StopItem>>() {
            @Override
            public void onChanged(List<StopItem> list) {

                // The adapter takes ExpandableItem elements, so the StopItem list is copied into a
                // list of that type.
                List<ExpandableItem> items = new ArrayList<>();
                items.addAll(list);
                adapter = new ExpandableCorridorAdapter(RoomSelectShelterActivity.this, items);
                recyclerView.setAdapter(adapter);


            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_select_shelter);

        viewModel = ViewModelProviders.of(this).get(RoomSelectShelterActivityViewModel.class);

        setupToolbar();
        setupRecyclerView();


        loadAds();

        // setup observable for bus stops
        observeShelters();
    }


    /**
     * Back ends the screen with an explicit cancel result, so the caller can tell no shelter was
     * chosen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // View type 1 rows are StopItem corridor headers and view type 2 rows are Node stops;
        // other types are ignored.
        int res = adapter.getItemViewType(position);
        // view type 1: corridor header, view type 2: bus stop
        if (1 == res) {

            final StopItem item = (StopItem) adapter.getItem(position);
            // Children go directly under the header, e.g. a header at position 3 gets its stops
            // from position 4.
            final int nextPosition = position + 1;
            // An expanded header collapses by removing the children that start right after it.
            if (item.isExpanded()) {
                adapter.removeChildren(nextPosition);
                item.setExpanded(false);
                return;
            }


            // Each tap on a collapsed header registers a new observer. If the header is tapped
            // twice before loading finishes, the isExpanded check lets only the first result
            // insert children.
            viewModel.loadShelterNames(item).observe(this, new Observer<List<ExpandableItem>>() {
                @Override
                public void onChanged(List<ExpandableItem> list) {
                    if (item.isExpanded()) {
                        return;
                    }
                    adapter.addChildren(nextPosition, list);
                    item.setExpanded(true);
                }
            });

        } else if (2 == res) {

            // A stop row returns its node name and closes the screen.
            Node item = (Node) adapter.getItem(position);

            Bundle bundle = new Bundle();

            bundle.putString("shelter", item.getName());

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
