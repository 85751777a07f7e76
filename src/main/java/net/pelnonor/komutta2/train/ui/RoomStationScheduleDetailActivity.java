/*
 * Shows one train's stops for the row picked on the station schedule. The "item_id" extra is
 * looked up as a FareRow, and its train number, type, line id and station name then drive a
 * timetable query. The header shows the train and its line, and the list shows the timetable
 * through StationScheduleAdapter. Tapping a stop opens the line map at that stop's destination,
 * using the line name stored on the view model when the header loaded.
 */
package net.pelnonor.komutta2.train.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.train.adapter.StationScheduleAdapter;
import net.pelnonor.komutta2.train.fare.model.FareRow;
import net.pelnonor.komutta2.train.timetable.TimetableEntry;
import net.pelnonor.komutta2.train.ui.map.RoomTrainMapActivity;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomStationScheduleDetailActivityViewModel;

public class RoomStationScheduleDetailActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private static final String TAG = "RoomStationScheduleDetailActivity";

    private RecyclerView detailRecycler;
    /**
     * Set only when a timetable arrives; onItemClick reads entries from it.
     */
    private StationScheduleAdapter detailAdapter;

    private RoomStationScheduleDetailActivityViewModel viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_station_schedule_detail);
        initToolbar();

        viewModel = ViewModelProviders.of(this).get(RoomStationScheduleDetailActivityViewModel.class);

        initRecyclerView();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // A missing "item_id" becomes 0 and is still looked up; with no extras at all nothing
            // loads.
            int itemId = extras.getInt("item_id", 0);
            loadInfoHeader(itemId);
        }

        initAds();
    }

    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager adsManager = AdsManager.INSTANCE;
        adsManager.initAds(adView);
    }

    private void initToolbar() {
        Toolbar actionToolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(actionToolbar);
        getSupportActionBar().setTitle(getString(R.string.train_schedule));
        getSupportActionBar().setSubtitle(getString(R.string.station));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        detailRecycler = findViewById(R.id.rcyScheduleDetail);
        detailRecycler.setHasFixedSize(true);
        detailRecycler.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager scheduleLayoutManager = new LinearLayoutManager(this);
        detailRecycler.setLayoutManager(scheduleLayoutManager);
        detailRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(this, this));
    }

    private void loadInfoHeader(int itemId) {
        Log.d(TAG, "setInfoHeader: itemId " + itemId);

        LiveData<FareRow> data = viewModel.observeTrain(itemId);
        data.observe(this, new Observer<FareRow>() {
            @Override
            public void onChanged(FareRow scheduleDetail) {
                // A null row leaves the header blank and starts no timetable query.
                if(scheduleDetail != null) {
                    Log.d(TAG, "onChanged: id " + scheduleDetail.trainNo + " type " + scheduleDetail.trainType);
                    TextView scheduleTitle = findViewById(R.id.lblScheduleDetailR1);
                    TextView scheduleSubtitle = findViewById(R.id.lblScheduleDetailR2);

                    // For example, trainNo 1234 and trainType "X" give the title "KRL 1234 - X".
                    scheduleTitle.setText("KRL " + scheduleDetail.trainNo + " - " + scheduleDetail.trainType);
                    scheduleSubtitle.setText(scheduleDetail.lineName);
                    // Stored so onItemClick can pass the line name to the map without holding on
                    // to the FareRow.
                    viewModel.setSelectedTrain(scheduleDetail.lineName);
                    populate(scheduleDetail);
                }
            }
        });
    }

    /**
     * The parameter is final so the timetable observer can hand stationName to the adapter.
     */
    private void populate(final FareRow scheduleDetail) {
        Log.d(TAG, "populate: ");
        LiveData<List<TimetableEntry>> scheduleDetails = viewModel.observeTimetable(
                scheduleDetail.trainNo,
                scheduleDetail.trainType,
                scheduleDetail.lineId,
                scheduleDetail.stationName);

        scheduleDetails.observe(this, new Observer<List<TimetableEntry>>() {
            @Override
            public void onChanged(List<TimetableEntry> timetableEntries) {
                // Each timetable emission replaces the adapter, which gets the queried station
                // name along with the entries.
                detailAdapter = new StationScheduleAdapter(RoomStationScheduleDetailActivity.this,
                        R.layout.row_train_schedule_detail, scheduleDetail.stationName, timetableEntries);
                detailRecycler.setAdapter(detailAdapter);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        TimetableEntry entry = detailAdapter.getItem(position);
        // The map screen gets the tapped entry's destination as "selectedStation" and the stored
        // line as "lineName".
        String station = entry.getDestination();
        Intent intent = new Intent(this, RoomTrainMapActivity.class);
        intent.putExtra("lineName", viewModel.getSelectedTrain());
        intent.putExtra("selectedStation", station);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up restarts MainMenu instead of going back; every item is reported as handled.
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }
        return true;
    }
}
