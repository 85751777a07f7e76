/*
 * Shows one busway corridor as a list of its stops. onCreate stores the corridor id from the
 * intent in the view model and observes the route; each StopItem it yields runs bindCorridor
 * (header texts and stop list) and then initFavorite (favorite checkbox). Stop names from the
 * corridor's main and reverse node lists, keeping only REAL nodes, are joined into one list. A
 * SingleFieldAdapter holds that list inside a SectionAdapter with a "Main" header and, when
 * needed, a "Reverse" header. Tapping a stop opens BWMapActivity2 for it, and the favorite flag in
 * the view model is kept in step with the checkbox in both directions.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.adapter.SectionAdapter;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.ui.map.BWMapActivity2;
import net.pelnonor.komutta2.busway.ui.viewmodel.BWRouteActivity2ViewModel;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class BWRouteActivity2 extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private static final String TAG = "BWRouteActivity2";

    /**
     * Holds the route id, route name, selected node, loaded corridor and favorite flag that the
     * steps below read and write.
     */
    private BWRouteActivity2ViewModel viewModel;

    /**
     * Holds the stop names in list order; it stays null until the first corridor emission, which
     * onItemClick checks for.
     */
    private SingleFieldAdapter adapter;
    /**
     * Wraps adapter and turns tapped list positions back into positions in the name list through
     * toItemPosition.
     */
    private SectionAdapter sectionAdapter;

    private RecyclerView recyclerView;

    private TextView routeNameView;
    private TextView routeSubtitleView;
    private TextView routeInfoView;

    private CheckBox favoriteCheckBox;

    /**
     * Kept so that a later route emission can detach the previous observers before attaching new
     * ones, leaving one observed source of each kind.
     */
    private LiveData<CorridorWithNodes> corridorData;
    private LiveData<Favorite2> favoriteData;

    /**
     * Rebuilds both adapters for each corridor emission; the raw List is handed straight to
     * SingleFieldAdapter, hence the suppression. The "Main" header always starts at 0, and
     * "Reverse" is added only when segment is above 0, so reverse names fall under "Main" when the
     * main list had no REAL nodes.
     */
    @SuppressWarnings("unchecked")
    private void populateSections(List nodeNames, int segment) {
        adapter = new SingleFieldAdapter(this, nodeNames);
        List<SectionAdapter.Section> sections = new ArrayList<>();
        sections.add(new SectionAdapter.Section(0, "Main"));
        if (segment > 0) {
            Log.d(TAG, "populateSection: SEGMENT " + segment);
            sections.add(new SectionAdapter.Section(segment, "Reverse"));
        }

        // The empty array only gives toArray its element type and size.
        SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];

        sectionAdapter = new SectionAdapter(this,
                R.layout.row_section_header_inversed,
                R.id.section_text,
                adapter);
        sectionAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * The route name is set from the corridor's label before the subtitle reads it back, so these
     * two steps must stay in this order.
     */
    private void bindCorridor(StopItem selectedItem) {
        String iconUrl = selectedItem.getLabel();
        viewModel.setRouteName(iconUrl);

        String title = selectedItem.getTitle();
        routeNameView.setText(title);
        routeSubtitleView.setText(viewModel.getRouteName());
        routeInfoView.setText(selectedItem.getCode());

        // Without removing the old observers, a repeated route emission would leave two corridor
        // sources feeding populateSections.
        if (corridorData != null) {
            corridorData.removeObservers(this);
        }
        corridorData = viewModel.loadCorridor(selectedItem);
        corridorData.observe(this, new Observer<CorridorWithNodes>() {
            @Override
            public void onChanged(@Nullable CorridorWithNodes nodes) {
                // The corridor is stored in the view model before the list is built.
                viewModel.setCorridor(nodes);

                List<String> nodeNames = new ArrayList<String>();
                // Only REAL main nodes are counted: with 6 main nodes of which 4 are REAL and a
                // non-empty reverse list, segment becomes 4, the index in nodeNames where the
                // first reverse name lands.
                int count = 0;
                List<RouteNode> main = nodes.getMain();
                for (RouteNode routeNode : main) {
                    if (NodeType.REAL.getValue() == routeNode.getNode().getDType()) {
                        String name = routeNode.getNode().getName();
                        nodeNames.add(name);
                        count++;
                    }
                }
                ArrayList<RouteNode> reverse = nodes.getReverse();
                // the reverse section starts after the main stops, if there is one
                int segment = (reverse.size() == 0) ? 0 : count;
                // Reverse nodes are filtered the same way but not counted, since only the start of
                // the reverse section is needed.
                for (RouteNode routeNode : reverse) {
                    if (NodeType.REAL.getValue() == routeNode.getNode().getDType()) {
                        String name = routeNode.getNode().getName();
                        nodeNames.add(name);
                    }
                }
                populateSections(nodeNames, segment);

            }
        });
    }

    /**
     * Acts only when the requested state differs from the stored flag, so a setChecked that
     * matches the flag adds or removes nothing and shows no toast. Adding stores a note of "none,"
     * plus the route id (route id 12 gives "none,12"). Removing is keyed by type and route name.
     */
    private void updateFavorite(boolean favBoolean) {
        Log.d(TAG, "updateFavorite: " + favBoolean + " fav " + viewModel.isFavorite());
        if (favBoolean && !viewModel.isFavorite()) {
            String note = "none," + viewModel.getRouteId();
            viewModel.addFavoriteWithNote(FavType.BUSWAY,
                    viewModel.getRouteName(), note
            );
            viewModel.setFavorite(true);
            Toast.makeText(this,
                    viewModel.getRouteName() + " is added to favorite", Toast.LENGTH_SHORT)
                    .show();
        } else if (!favBoolean && viewModel.isFavorite()) {
            viewModel.removeFavorite(FavType.BUSWAY, viewModel.getRouteName());
            viewModel.setFavorite(false);
            Toast.makeText(this, viewModel.getRouteName() + " is removed from favorite",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void setupToolbar() {
        // Looks up the toolbar and installs it as the action bar, titled with the busway and bus
        // route strings and showing the up arrow.
        Toolbar myToolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.busway));
        ab.setSubtitle(getString(R.string.bus_route));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }


    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, this));

    }

    private void setupAds() {
        // Hands the banner view to the shared AdsManager to load.
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void initFavorite() {
        Log.d(TAG, "initFavorite: ");

        // Setting the listener replaces the one from an earlier call, so repeated route emissions
        // do not stack listeners.
        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateFavorite(isChecked);
            }
        });
        // Drops the observer of the previous favorite source so only the current route's status
        // drives the checkbox.
        if (favoriteData != null) {
            favoriteData.removeObservers(this);
        }
        favoriteData = viewModel.getFavoriteStatus();
        favoriteData.observe(this, new Observer<Favorite2>() {
            @Override
            public void onChanged(@Nullable Favorite2 favorite) {
                Log.d(TAG, "onChanged: fav " + favorite);
                // A route counts as a favorite exactly when a Favorite2 row comes back non-null.
                boolean isFav = favorite != null;
                // The flag is set before setChecked, so the change listener that setChecked can
                // fire finds both states equal and does nothing.
                viewModel.setFavorite(isFav);
                favoriteCheckBox.setChecked(isFav);
            }
        });
    }


    private void observeCorridor() {
        // Each non-null StopItem becomes the selected node, then bindCorridor and initFavorite run
        // in that order; null values are ignored.
        viewModel.loadRoute().observe(this, new Observer<StopItem>() {
            @Override
            public void onChanged(@Nullable StopItem value) {
                if (value != null) {
                    viewModel.setSelectedNode(value);
                    bindCorridor(value);
                    initFavorite();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps that arrive before the first corridor has built the adapter only show a toast.
        if (adapter == null) {
            Toast.makeText(this, "Adapter is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // A negative mapped position is ignored; only non-negative positions are looked up in the
        // name list.
        int actualPosition = sectionAdapter.toItemPosition(position);
        if (actualPosition >= 0) {
            String selectedShelterName = adapter.getItem(actualPosition);
            Intent intent = new Intent(this, BWMapActivity2.class);
            intent.putExtra("selected_shelter", selectedShelterName);
            intent.putExtra("corridor_id", viewModel.getRouteId());
            intent.putExtra("type", 10);
            intent.putExtra("sub_title", viewModel.getRouteName());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_route);

        routeNameView = findViewById(R.id.lblSelectedNo);
        routeSubtitleView = findViewById(R.id.lblSelectedNo2);
        routeInfoView = findViewById(R.id.lblInfo);
        favoriteCheckBox = findViewById(R.id.chkBWFav);


        viewModel = ViewModelProviders.of(this).get(BWRouteActivity2ViewModel.class);
        // Falls back to 0 when the intent carries no corridor id.
        int routeId = getIntent().getIntExtra("corridor_id", 0);
        viewModel.setRouteId(routeId);
        setupToolbar();
        // Has to run before observeCorridor, because populateSections sets its adapter on
        // recyclerView.
        setupRecyclerView();

        // Placeholder name until bindCorridor replaces it with the corridor's label.
        viewModel.setRouteName("---");
        observeCorridor();
        setupAds();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }

        // Every menu item is reported as handled; only home does anything, starting MainMenu
        // afresh.
        return true;
    }

}
