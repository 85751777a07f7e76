/*
 * Runs a route search from the criteria and option passed in its intent and lists the matching
 * routes. Tapping one opens AngkotRouteActivity with that route's vehicle number, name and id.
 * onCreate fetches the DAOs and sets up the toolbar, list and ads, and only then calls search,
 * which needs the action bar for its subtitle and the RecyclerView for the adapter. A search by
 * number and a search by location each fill a new TrayekAdapter.
 */
package net.pelnonor.komutta.ui.angkot;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.TrayekAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.dialog.angkot.AngkotSearchDialog;
import net.pelnonor.komutta.model.Trayek;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;

public class AngkotSearchResultActivity extends AppCompatActivity {

    private AngkotTrayekDao dataSource;
    private AngkotNodeDao routeSource;
    private TrayekAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Each branch reads its cursor fully into Trayek objects and then closes it; a null cursor
     * gives an empty list. Any other option returns before setAdapter, leaving the list without an
     * adapter.
     */
    private void search(String query, AngkotSearchDialog.SearchOption searchOption) {
        Cursor c = null;

        switch (searchOption) {
            case BY_NUMBER: {
                getSupportActionBar().setSubtitle("for " + query);

                // A query containing a dash is split into two trimmed parts; for example, "12 -
                // North" gives "12" and "North". Any parts after the second are ignored.
                String[] split = query.split("-");
                if (split.length > 1) {
                    String vno = split[0].trim();
                    String vname = split[1].trim();
                    //search by both parts of the query
                    c = dataSource.queryByVehicle(vno, vname);

                } else {
                    //search by the whole query
                    c = dataSource.searchByVehicle("%" + query + "%");
                }
                List<Trayek> trayeks = new ArrayList<>();
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            Trayek trayek = dataSource.cursorToTrayek(c);
                            trayeks.add(trayek);
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                adapter = new TrayekAdapter(this, trayeks);
            }
            break;
            case BY_LOCATION: {
                getSupportActionBar().setSubtitle("via " + query);
                // A location search matches by node name, and the subtitle shows "via " followed
                // by the query.
                c = dataSource.queryByNodeName(query);

                List<Trayek> trayeks = new ArrayList<>();
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            Trayek trayek = dataSource.cursorToTrayek(c);
                            trayeks.add(trayek);
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                adapter = new TrayekAdapter(this, trayeks);
            }
            break;
            default:
                return;
        }
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is configured only if setSupportActionBar produced one.
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.angkot));
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener reads the adapter field at tap time, so it uses whichever adapter search
        // last created. Taps are handled here inline rather than by the activity.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Trayek trayek = adapter.getItem(position);

                Intent intent = new Intent(AngkotSearchResultActivity.this, AngkotRouteActivity.class);
                intent.putExtra("bus_code", trayek.getVehicleNo());
                intent.putExtra("bus_name", trayek.getVehicleName());
                // These are the extra keys that AngkotRouteActivity reads in onCreate and
                // loadRoute.
                intent.putExtra("id_trayek", trayek.getId());

                startActivity(intent);
            }
        }));
    }

    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angkot_search_result);

        dataSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();
        routeSource = DatabaseManager.getInstance(getApplicationContext()).getAngkotNodeDao();

        initToolbar();
        initRecyclerView();
        initAds();

        // The option arrives as a serializable AngkotSearchDialog.SearchOption, and it decides
        // which search branch runs.
        String searchCriteria = getIntent().getStringExtra("search_criteria");
        AngkotSearchDialog.SearchOption searchOption = (AngkotSearchDialog.SearchOption) getIntent().getSerializableExtra("search_option");
        search(searchCriteria, searchOption);
    }

}
