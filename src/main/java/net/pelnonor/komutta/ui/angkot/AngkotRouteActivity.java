/*
 * Shows the stops of one route as a sectioned list, with a "Main" header for the main list and a
 * "Reverse" header where the reverse list begins, and lets the user keep the route as a favourite.
 * onCreate reads the "id_trayek" extra and binds views and DAOs. loadRoute then resolves the
 * route, builds the stop list through AngkotRouteHelper and syncs the favourite checkbox. Only
 * nodes of NodeType.REAL are listed. Tapping a stop opens AngkotMapActivity for that vehicle with
 * the stop preselected.
 */
package net.pelnonor.komutta.ui.angkot;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.data.repository.AngkotRouteDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.helper.AngkotRouteHelper;
import net.pelnonor.komutta.map.AngkotMapActivity;
import net.pelnonor.komutta.model.AngkotRouteWithNodes;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.adapter.SectionAdapter;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;

public class AngkotRouteActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    private AngkotTrayekDao trayekDao;
    private AngkotRouteDao routeDao;
    private FavoriteDao favoriteSource;

    private SingleFieldAdapter nodeAdapter; // main backend for selection
    private SectionAdapter sectionAdapter; // delegated adapter for section
    private RecyclerView recyclerView;

    /**
     * Mirrors whether label is stored as an ANGKOT favourite. toggleFavorite reads it to skip
     * inserts and deletes that would repeat the current state.
     */
    private boolean isFavorite;

    /**
     * A value of 0 means no id was passed, in which case loadRoute looks the route up by vehicle
     * name and code.
     */
    private long trayekId;
    private TextView lblSelectedNo;
    private TextView lblSelectedNo2;

    /**
     * Built as name + " - " + code in loadRoute and used as the favourite key; it is "" until
     * then.
     */
    private String label;
    private CheckBox chkFav;

    /**
     * nodeAdapter holds the flat list of stop names, and sectionAdapter wraps it, inserting
     * headers at item indices. Main always starts at index 0 and Reverse starts at sectionRow. A
     * sectionRow of 0 means only the Main header is added.
     */
    private void populateSections(List allItems, int sectionRow) {
        nodeAdapter = new SingleFieldAdapter(this, allItems);

        List<SectionAdapter.Section> sections = new ArrayList<>();
        sections.add(new SectionAdapter.Section(0, "Main"));
        if (sectionRow > 0) {
            Log.d("AngkotRouteActivity", "populateSection: SEGMENT " + sectionRow);
            sections.add(new SectionAdapter.Section(sectionRow, "Reverse"));
        }

        SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
        sectionAdapter = new SectionAdapter(this,
                R.layout.row_section_header_inversed, // delegated view
                R.id.section_text,
                nodeAdapter);  // Backend adapter

        //Apply this adapter to the RecyclerView
        sectionAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Acts only when the checkbox state differs from isFavorite, so a repeated event neither
     * inserts a second copy nor deletes twice. The stored value is "none," followed by the route
     * id; for example, id 17 gives "none,17". Deletion goes by label alone.
     */
    private void toggleFavorite(boolean bCheckState) {
        if (bCheckState && !isFavorite) {
            //Add to favorite
            String favval = "none,";
            favval += trayekId;
            favoriteSource.insertFavorite(FavType.ANGKOT, label, favval);
            isFavorite = true;
            Toast.makeText(this, label + " is added to favorite", Toast.LENGTH_SHORT).show();
        } else if (!bCheckState && isFavorite) {
            //Remove from favorite
            favoriteSource.deleteFavorite(FavType.ANGKOT, label);
            isFavorite = false;
            Toast.makeText(this, label + " is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.bus_route));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyAngkotRoute);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // Standard vertical list layout
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void loadRoute() {

        Intent intent = getIntent();
        String code = intent.getStringExtra("bus_code");
        String name = intent.getStringExtra("bus_name");
        String nodeName = intent.getStringExtra("location");

        // Without an id, the first row matching name and code supplies the id from "_id" and the
        // second label's text from "name". With no match, trayekId stays 0 and that label is left
        // unset.
        if (trayekId == 0) {
            Cursor ctrayek = trayekDao.queryByVehicle(name, code);
            if (ctrayek != null && ctrayek.moveToFirst()) {
                trayekId = ctrayek.getLong(ctrayek.getColumnIndex("_id"));

                lblSelectedNo2.setText(ctrayek.getString(ctrayek.getColumnIndex("name")));
            }
            if (ctrayek != null) {
                ctrayek.close();
            }
        } else {
            Log.d("AngkotRouteActivity", "ID trayek found: " + trayekId);
            Trayek trayek = trayekDao.getTrayek(trayekId);
            lblSelectedNo2.setText(trayek.getName());
        }

        label = name + " - " + code;
        Log.d("AngkotRouteActivity", "Bus label : " + label);

        // A null code is not equal to "", so only an empty code stops here, before any list or
        // favourite listener is set up.
        if (!"".equalsIgnoreCase(code)) {
            Log.d("AngkotRouteActivity", "Search by no " + code);
            lblSelectedNo.setText(label);
        } else {
            Log.e("AngkotRouteActivity", "CODE is Empty");
            return;
        }

        List<String> routes = new ArrayList<>();
        // Counts the REAL nodes of the main list, which is also the index where reverse names
        // start in routes; for example, three REAL main stops put the Reverse header before item
        // 3.
        int sectionRow = 0;

        AngkotRouteWithNodes routeList = AngkotRouteHelper.buildRoute(trayekDao, routeDao, name, code);
        for (RouteNode current : routeList.getMain()) {
            int dType = current.getNode().getDType();
            if (NodeType.REAL.getValue() == dType) {
                routes.add(current.getNode().getName());
                sectionRow++;
            }
        }

        final ArrayList<RouteNode> reverseList = routeList.getReverse();
        if (reverseList.size() == 0) { // No reverse section without reverse nodes
            sectionRow = 0;
        }
        // Reverse names are appended after the main ones, so routes is one flat list that the
        // section headers split. If the main list has no REAL nodes, sectionRow is 0 and the
        // reverse names appear under Main.
        for (RouteNode current : reverseList) {
            int dType = current.getNode().getDType();
            if (NodeType.REAL.getValue() == dType) {
                routes.add(current.getNode().getName());
            }
        }

        populateSections(routes, sectionRow);

        // The listener is attached only after setChecked, so restoring the saved state does not go
        // through toggleFavorite.
        isFavorite = checkFavorite();
        chkFav.setChecked(isFavorite);
        chkFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFavorite(isChecked);
            }
        });
    }

    private boolean checkFavorite() {
        return favoriteSource.exists(FavType.ANGKOT, label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_route);

        initToolbar();
        label = "";
        // getLongExtra returns 0 when "id_trayek" is absent, which loadRoute takes as the cue to
        // search by vehicle.
        trayekId = getIntent().getLongExtra("id_trayek", 0);

        initRecyclerView();

        lblSelectedNo = (TextView) findViewById(R.id.lblSelectedNo);
        lblSelectedNo2 = (TextView) findViewById(R.id.lblSelectedNo2);
        chkFav = (CheckBox) findViewById(R.id.chkAngkotFav);

        trayekDao = DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();
        routeDao = DatabaseManager.getInstance(getApplicationContext()).getAngkotRouteDao();
        favoriteSource = DatabaseManager.getInstance(this).getFavoriteDao();

        loadRoute();
        initAds();
    }

    @Override
    public void onItemClick(View view, int position) {

        if (nodeAdapter == null) {
            Toast.makeText(this, "Adapter is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // Converts a list position, which counts header rows, into an index in nodeAdapter. A
        // negative result is treated as no stop, and the tap is ignored.
        int adjPos = sectionAdapter.toItemPosition(position);
        if (adjPos < 0) {
            return;
        }

        String item = nodeAdapter.getItem(adjPos);
        Intent intent = new Intent(this, AngkotMapActivity.class);
        // The vehicle name and number are forwarded from this activity's own extras, not from the
        // tapped row.
        intent.putExtra("vehicle_name", getIntent().getStringExtra("bus_name"));
        intent.putExtra("vehicle_no", getIntent().getStringExtra("bus_code"));
        intent.putExtra("selected_node", item);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only up is handled, and it restarts the main menu; every item is reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }

        return true;
    }
}
