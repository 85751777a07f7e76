/*
 * Shows the stop list of one vehicle route picked through intent extras, split into a main section
 * and, when the route has one, a reverse section, and lets the user favorite the route or open a
 * map at a tapped stop. onCreate sets up the views and view model, then loadVehicleInfo observes
 * the vehicle lookup; once a stop arrives and the number is not empty, it observes the route with
 * its nodes and passes it through populateRoutes to populateSection. The view model holds the
 * shared state: the route key, the position id and the favorite flag, which both the checkbox
 * listener and the favorite observer update. A tapped row is mapped through the section adapter
 * back to a stop name before the map opens.
 */
package net.pelnonor.komutta2.angkot.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.adapter.SectionAdapter;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta2.angkot.data.AngkotStop;
import net.pelnonor.komutta2.angkot.ui.map.RoomAngkotMapActivity;
import net.pelnonor.komutta2.angkot.ui.viewmodel.RoomAngkotRouteActivityViewModel;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class RoomAngkotRouteActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {


    /**
     * Flat list of stop names. It stays null until the first route emission, and onItemClick
     * checks for that.
     */
    private SingleFieldAdapter routeNodeAdapter;
    /**
     * Wraps routeNodeAdapter and adds header rows, so its row positions differ from stop indexes.
     */
    private SectionAdapter sectionAdapter;

    private RecyclerView recyclerView;
    private TextView selectedNoText;
    private TextView selectedNoText2;
    private CheckBox favCheckBox;

    private RoomAngkotRouteActivityViewModel viewModel;

    /**
     * secondSectionNumber is the index in nodes where the reverse stops begin. For example, 5 main
     * stops and 3 reverse stops give a "Main" header at 0 and a "Reverse" header at 5. Each call
     * replaces both adapters and the recycler's adapter.
     */
    private void populateSection(List<String> nodes, int secondSectionNumber){
        routeNodeAdapter = new SingleFieldAdapter(this, nodes);

        List<SectionAdapter.Section> sections = new ArrayList<>();

        sections.add(new SectionAdapter.Section(0, "Main"));
        // A start of 0 adds no reverse header, because index 0 already carries the "Main" header.
        if (secondSectionNumber>0) {
            Log.d("RoomAngkotRouteActivity", "populateSection: SEGMENT " + secondSectionNumber);
            sections.add(new SectionAdapter.Section(secondSectionNumber, "Reverse"));
        }
        // The array is sized to the list, so toArray fills it instead of allocating a new one.
        SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];

        sectionAdapter = new SectionAdapter(this,
                R.layout.row_section_header_inversed, R.id.section_text, routeNodeAdapter);
        sectionAdapter.setSections(sections.toArray(dummy));

        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Only nodes whose type matches REAL are listed. index counts the main nodes that were kept,
     * and skipped nodes do not count.
     */
    private void populateRoutes(AngkotRouteWithNodes routeWithNodes){
        List<String> routeNodes = new ArrayList<>();
        int index = 0;

        for (RouteNode node : routeWithNodes.getMain()) {
            if (NodeType.REAL.getValue() == node.getNode().getDType()) {
                routeNodes.add(node.getNode().getName());
                index ++;
            }
        }
        // The reverse section starts right after the real nodes of the main route
        int indexOfReverse = routeWithNodes.getReverse().size() != 0 ? index : 0;

        // Reverse stops are appended after all main stops, so they fall under the "Reverse"
        // header.
        for (RouteNode node2 : routeWithNodes.getReverse()) {
            if (NodeType.REAL.getValue() == node2.getNode().getDType()) {
                routeNodes.add(node2.getNode().getName());
            }
        }

        // indexOfReverse is 0 both when the reverse list is empty and when the main list has no
        // REAL nodes. In either case only the "Main" header appears.
        populateSection(routeNodes, indexOfReverse);
    }

    /**
     * action is the checkbox's new state. The method acts only when that state differs from the
     * view model's flag. Because the favorite observer sets the flag before calling setChecked,
     * the listener call that setChecked triggers changes nothing.
     */
    private void updateFavorite(boolean action){
        Log.d("RoomAngkotRouteActivity", "updateFavorite: "+action + " fav "+viewModel.isFavorite());

        if (action && !viewModel.isFavorite()) {
            // Stored as "none," followed by the position, so position 12 becomes "none,12". The
            // position is the loaded stop id, or the id_trayek extra before the stop loads.
            String routeData = "none"  + "," + viewModel.getPosition();

            viewModel.updateFavoriteWithName(FavType.ANGKOT, viewModel.getRouteKey(), routeData);
            viewModel.setFavorite(true);
            Toast.makeText(this, viewModel.getRouteKey()+" is added to favorite", Toast.LENGTH_SHORT).show();
        }
        else if (!action && viewModel.isFavorite()) {
            // Removal needs only the favorite type and the route key.
            viewModel.updateFavorite(FavType.ANGKOT, viewModel.getRouteKey());
            viewModel.setFavorite(false);
            Toast.makeText(this, viewModel.getRouteKey()+" is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar  = findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.bus_route));
        // Enabling home lets onOptionsItemSelected receive android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.rcyAngkotRoute);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // The activity is its own click listener, so taps reach onItemClick.
        recyclerView.addOnItemTouchListener( new RecyclerItemClickListener(this, this));
    }

    private void setupAds(){
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * Must run after favCheckBox and viewModel are assigned in onCreate.
     */
    private void initFavorite(){
        Log.d("RoomAngkotRouteActivity", "initFavorite: ");
        favCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFavorite(isChecked);
            }
        });

        // A non-null favorite means the route is favorited. The flag is set before setChecked so
        // that updateFavorite, triggered through the listener, finds nothing to change.
        viewModel.observeFavorite()
                .observe(this, new Observer<Favorite2>() {
                             @Override
                             public void onChanged(@Nullable Favorite2 favorite2) {
                                 Log.d("RoomAngkotRouteActivity", "onChanged: fav "+favorite2);
                                 viewModel.setFavorite(favorite2 != null);
                                 favCheckBox.setChecked(favorite2 != null);
                             }
                         }
                );
    }

    private void loadVehicleInfo(){
        final String no = getIntent().getStringExtra("vehicle_no");
        final String placeName = getIntent().getStringExtra("vehicle_name");
        String location = getIntent().getStringExtra("location");

        // The route key has the form "name - number", for example "Kopaja - 05". The search
        // screen's by-number split reads the same form.
        viewModel.setRouteKey(placeName + " - "+ no);

        // Null emissions are ignored, so the labels and route keep their last values.
        viewModel.loadVehicle(placeName, no)
                .observe(this, new Observer<AngkotStop>() {
                    @Override
                    public void onChanged(AngkotStop busStop) {
                        if (busStop == null){
                            return;
                        }

                        // The stop id replaces the id_trayek value and becomes the position later
                        // saved with a favorite.
                        viewModel.setPosition(busStop.getId());

                        selectedNoText2.setText(busStop.getName());
                        Log.d("RoomAngkotRouteActivity", "Bus label : " + viewModel.getRouteKey());
                        // Only an empty number skips the route load. Any other value, including
                        // null, makes equalsIgnoreCase return false, so the load goes ahead.
                        if (!"".equalsIgnoreCase(no)) {
                            Log.d("RoomAngkotRouteActivity", "Search by no "+no);
                            selectedNoText.setText(viewModel.getRouteKey() );
                            // Tied to this activity's lifecycle. Each emission rebuilds both
                            // sections through populateRoutes.
                            viewModel.loadRouteWithNodes(busStop)
                                    .observe(RoomAngkotRouteActivity.this, new Observer<AngkotRouteWithNodes>() {
                                        @Override
                                        public void onChanged(AngkotRouteWithNodes angkotRouteWithNodes) {
                                            populateRoutes(angkotRouteWithNodes);
                                        }
                                    });
                        }
                        else {
                            Log.e("RoomAngkotRouteActivity", "CODE is Empty");
                        }

                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (routeNodeAdapter == null) {
            Toast.makeText(this,"Adapter is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Converts the list row into an index in routeNodeAdapter. A negative result is skipped,
        // so no map opens for it.
        int stopPosition = sectionAdapter.toItemPosition(position);

        if (stopPosition >= 0) {
            String data = routeNodeAdapter.getItem(stopPosition);

            Intent intent = new Intent(this, RoomAngkotMapActivity.class);

            // Passes the incoming vehicle extras on unchanged, plus the tapped stop's name.
            intent.putExtra("vehicle_name", getIntent().getStringExtra("vehicle_name"));
            intent.putExtra("vehicle_no", getIntent().getStringExtra("vehicle_no"));
            intent.putExtra("selected_node", data);
            startActivity(intent);

        }

    }

    /**
     * Order matters here: favCheckBox and viewModel must exist before initFavorite, and
     * recyclerView and the labels before loadVehicleInfo, whose observers write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_route);

        setupToolbar();

        favCheckBox = findViewById(R.id.chkAngkotFav);

        viewModel = ViewModelProviders.of(this).get(RoomAngkotRouteActivityViewModel.class);

        // Defaults to 0 when the extra is missing. The stop id replaces it once the vehicle loads.
        int tripId = getIntent().getIntExtra("id_trayek", 0);

        viewModel.setPosition(tripId);
        // The key is reset to empty until loadVehicleInfo builds it from the extras.
        viewModel.setRouteKey("");

        setupRecyclerView();

        selectedNoText = findViewById(R.id.lblSelectedNo);
        selectedNoText2 = findViewById(R.id.lblSelectedNo2);

        loadVehicleInfo();

        setupAds();

        initFavorite();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home acts, by restarting MainMenu. Every item still returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
        }
        return true;
    }

}
