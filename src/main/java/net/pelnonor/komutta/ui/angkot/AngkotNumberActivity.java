/*
 * Lets the user pick a route vehicle from the list for one vehicle category and returns its
 * number, name and id to the calling screen. onCreate builds the toolbar and list and fetches the
 * trayek DAO. loadBuses then reads the "type" extra, turns it into a TrayekType and shows the
 * matching routes. The DAO must be set before loadBuses runs.
 */
package net.pelnonor.komutta.ui.angkot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.SelectionAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.model.enums.TrayekType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class AngkotNumberActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener {

    /**
     * Set in onCreate from DatabaseManager; loadBuses reads the routes through it.
     */
    private AngkotTrayekDao dataSource;

    private SelectionAdapter adapter;
    private RecyclerView recyclerView;

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.pick_bus_number));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcyAngkotNumberList);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager litem = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(litem);

        // Taps on rows are delivered to this activity's own onItemClick.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    private void loadBuses() {
        Intent intent = getIntent();
        // "type" is the search form's RNType code, 50 (all) plus the TrayekType code (1 to 4).
        int typeVal = intent.getIntExtra("type", 0);
        // Subtracting the ANGKOT_NODE_ALL value turns the form code into a TrayekType code; for
        // example, a code equal to that value plus 2 gives TrayekType code 2. A missing extra
        // defaults to 0, so toEnum then receives the negative of that value.
        final TrayekType type = TrayekType.toEnum(typeVal - RNType.ANGKOT_NODE_ALL.getValue());

        List<Trayek> trayeks = dataSource.getTrayeksByType(type);
        adapter = new SelectionAdapter(this, trayeks);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_number);

        initToolbar();
        initRecyclerView();

        dataSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();

        loadBuses();
        initAds();
    }

    @Override
    public void onItemClick(View view, int position) {
        Trayek trayek = adapter.getItem(position);

        // A null item leaves the screen open with no result set. Otherwise the route's vehicle
        // number, vehicle name and id go back as "busCode", "busName" and "idTrayek" with
        // RESULT_OK.
        if (trayek != null) {

            Intent intent = new Intent();
            intent.putExtra("busCode", trayek.getVehicleNo());
            intent.putExtra("busName", trayek.getVehicleName());
            intent.putExtra("idTrayek", trayek.getId());

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
