/*
 * Shows the departures from one station, named by the "station", "range" and "time" intent extras,
 * and lets the user filter them by destination and mark the station as a favourite. The data comes
 * from the view model's LiveData. Once the station is found, an unfiltered schedule load follows.
 * Each schedule emission fills the list and collects destination names into the view model's
 * params map. The spinner built from that map then drives filtered reloads by destination station
 * id. The favourite checkbox and the favourite LiveData stay in step through the view model's
 * active flag, and tapping a row opens the detail screen for that row's id.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.schedule.ScheduleEntry;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.util.NaturalOrderComparator;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.train.adapter.TrainTimeAdapter;
import net.pelnonor.komutta2.train.fare.model.TrainScheduleDetail;
import net.pelnonor.komutta2.train.station.model.TrainStation;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomStationScheduleActivityViewModel;

public class RoomStationScheduleActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private String selectedDestination;

    private Spinner destinationSpinner;
    private CompoundButton favoriteCheckBox;
    private RecyclerView scheduleRecycler;
    /**
     * Replaced on every schedule emission; onItemClick reads rows from whichever adapter was set
     * last.
     */
    private TrainTimeAdapter scheduleAdapter;

    private RoomStationScheduleActivityViewModel viewModel;
    // The schedule and destination station last observed; a new pick stops observing them.
    private LiveData<List<TrainScheduleDetail>> scheduleData;
    private LiveData<TrainStation> destinationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_station_schedule);
        initToolbar();

        // ViewModelProviders scopes the view model to this activity, so the station name, search
        // option, favourite flag and destination map survive a configuration change.
        viewModel = ViewModelProviders.of(this).get(RoomStationScheduleActivityViewModel.class);

        TextView stationView = findViewById(R.id.train_station);
        favoriteCheckBox = findViewById(R.id.trainFavCb);
        destinationSpinner = findViewById(R.id.spnDestination);

        initRecyclerView();

        Bundle extras = getIntent().getExtras();
        // Without extras the station name, search option and time are never set and no schedule is
        // loaded; only the favourite and ad set-up below still run.
        if(extras != null) {
            String station = extras.getString("station");
            Log.d("RoomStationScheduleActi", "onCreate: station " + station);
            stationView.setText(station);
            viewModel.setStationName(station);

            // The cast expects the extra to hold a ScheduleEntry.DayType, as
            // RoomTabbedTrainActivity.receiveSearchResult puts it under the same key.
            ScheduleEntry.DayType range = (ScheduleEntry.DayType)
                    extras.getSerializable("range");
            viewModel.setSearchOption(range);
            String time = extras.getString("time");
            viewModel.setTime(time);

            loadStation(station);

            // Logs one search-result event per creation with extras, under the train category.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            FirebaseEventLogger.logViewSearchResultByOrigin(station,
                    FirebaseEventLogger.EventCategory.TRAIN, analytics);
        }

        selectedDestination = "";
        // observeFavorite takes no station argument, so this comes after setStationName above.
        initFavorite();

        initAds();
    }

    /**
     * Gives the layout's AdView to the shared AdsManager.INSTANCE, the same object the other train
     * screens use.
     */
    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager adsManager = AdsManager.INSTANCE;
        adsManager.initAds(adView);
    }

    private void loadStation(String station) {
        LiveData<TrainStation> data = viewModel.getStation(station);
        // The observer stays registered for the activity's lifetime, so each later emission for
        // this name runs loadSchedules(-1) again, which rebuilds the spinner and drops any
        // destination filter.
        data.observe(this, new Observer<TrainStation>() {
            @Override
            public void onChanged(TrainStation trainStation) {
                viewModel.setStation(trainStation);
                // -1 asks for the unfiltered list; the "All" spinner entry passes the same value.
                // An unknown station name (an old favourite, say) loads nothing.
                if (trainStation != null) loadSchedules(-1);
            }
        });
    }

    private void initFavorite() {
        Log.d("RoomStationScheduleActi", "initFavorite: ");
        // The listener is attached before the favourite observer so that the observer's setChecked
        // call also passes through updateFavorite.
        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateFavorite(b);
            }
        });

        LiveData<Favorite2> data = viewModel.observeFavorite();
        data.observe(this, new Observer<Favorite2>() {
            @Override
            public void onChanged(Favorite2 favorite) {
                Log.d("RoomStationScheduleActi", "onChanged: fav " + favorite);
                // setActive must run before setChecked: setChecked fires the change listener, and
                // because the flag already matches, updateFavorite does nothing, so a stored
                // favourite is not inserted again and no toast appears.
                viewModel.setActive(favorite != null);
                favoriteCheckBox.setChecked(favorite != null);
            }
        });
    }

    private void updateFavorite(boolean checked) {
        Log.d("RoomStationScheduleActi", "updateFavorite: " + checked + " fav " + viewModel.isActive());
        // Acts only when the checkbox and the active flag disagree. For example, checked=true with
        // active=false inserts a TRAIN favourite for the station name and then sets the flag, so a
        // repeated true is a no-op.
        if (checked && !viewModel.isActive()) {
            viewModel.insertFavorite(FavType.TRAIN, viewModel.getStationName(), "");
            viewModel.setActive(true);

            Toast.makeText(this, viewModel.getStationName() + " is added to favorite", Toast.LENGTH_SHORT).show();
        } else if (!checked && viewModel.isActive()) {
            viewModel.deleteFavorite(FavType.TRAIN, viewModel.getStationName());
            viewModel.setActive(false);

            Toast.makeText(this, viewModel.getStationName() + " is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private void initToolbar() {
        Toolbar actionToolbar = findViewById(R.id.action_toolbar);
        // Once the toolbar is set as the support action bar, getSupportActionBar returns it; the
        // up button it enables is handled in onOptionsItemSelected.
        setSupportActionBar(actionToolbar);
        getSupportActionBar().setTitle(getString(R.string.train_schedule));
        getSupportActionBar().setSubtitle(getString(R.string.result));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initRecyclerView() {
        scheduleRecycler = findViewById(R.id.rcySchedule);
        // Fixed size lets RecyclerView skip re-measuring itself when a new adapter is set.
        scheduleRecycler.setHasFixedSize(true);
        scheduleRecycler.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager scheduleLayoutManager = new LinearLayoutManager(this);
        scheduleRecycler.setLayoutManager(scheduleLayoutManager);
        // Passing this as both context and listener routes row taps to onItemClick.
        scheduleRecycler.addOnItemTouchListener(
            new RecyclerItemClickListener(this, this));
    }

    /**
     * type goes straight to observeSchedule: -1 is the unfiltered request, other values are station
     * ids as passed by filterSchedules.
     */
    private void loadSchedules(int type) {
        if (scheduleData != null) {
            // Dropping the previous observer first keeps an older query, such as a destination
            // filter still loading, from replacing the list after this one.
            scheduleData.removeObservers(this);
        }
        LiveData<List<TrainScheduleDetail>> data = scheduleData = viewModel.observeSchedule(type);
        data.observe(this, new Observer<List<TrainScheduleDetail>>() {
            @Override
            public void onChanged(List<TrainScheduleDetail> schedules) {
                if(schedules != null) {
                    for(TrainScheduleDetail data : schedules) {
                        // The label is shortened in place on the emitted objects, before the
                        // adapter sees them.
                        if("Commuter Line".equals(data.type)) {
                            data.type = "CL";
                        }
                        // Collect destination names for the spinner
                        String route = data.route;
                        // For example, "Alpha - Beta" splits into "Alpha " and " Beta", giving
                        // destination "Beta". A route with no "-" yields one part and adds
                        // nothing, and a route with two or more hyphens also adds nothing.
                        String[] split = route.split("-");
                        if(split.length == 2) {
                            String destination = split[1].trim();
                            // Key and value are the same name, so a destination served by many
                            // trains appears once. The map lives on the view model and is not
                            // cleared here, so names from earlier loads remain.
                            viewModel.getParams().put(destination, destination);
                        }
                    }
                    scheduleAdapter = new TrainTimeAdapter(RoomStationScheduleActivity.this,
                            R.layout.row_train_schedule, schedules);
                    scheduleRecycler.setAdapter(scheduleAdapter);

                    // The spinner and its listener are rebuilt only on this path, not in
                    // filterSchedules, so picking a destination does not replace the entries and
                    // reset the selection.
                    setupDestinationSpinner();
                    setupDestinationListener();
                }
            }
        });
    }

    private void setupDestinationListener() {
        destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is always "All"; every other entry is a destination name taken from
                // the params map.
                String destination = adapterView.getItemAtPosition(i).toString();
                Log.d("RoomStationScheduleActi", "onItemSelected: destination " + destination);

                if (destinationData != null) {
                    destinationData.removeObservers(RoomStationScheduleActivity.this);
                }
                if (!"All".equals(destination)) {
                    // The destination name is turned into a station id with the same getStation
                    // lookup used for the origin; if no station matches, the null result leaves
                    // the list unchanged.
                    LiveData<TrainStation> data = destinationData = viewModel.getStation(destination);
                    data.observe(RoomStationScheduleActivity.this, new Observer<TrainStation>() {
                        @Override
                        public void onChanged(TrainStation station) {
                            if (station == null) return;
                            int stationId =  station.getId();
                            filterSchedules(stationId);
                        }
                    });
                } else {
                    // "All" goes back to the unfiltered -1 request that loadStation also makes.
                    filterSchedules(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupDestinationSpinner() {
        Log.d("RoomStationScheduleActi", "setSpinnerContent: ");
        List<String> headings = new ArrayList<>();
        // "All" stays outside the sorted list, so it always sits at position 0, where
        // onItemSelected matches it by text.
        headings.add("All");
        // The sort works on a copy, so the view model's map is left untouched.
        List<String> list = new ArrayList<>(viewModel.getParams().values());
        NaturalOrderComparator noc = new NaturalOrderComparator();
        Collections.sort(list, new Comparator<String>(){
            public int compare(String str1, String str2) {
                return noc.compare(str1, str2);
            }
        });

        Log.d("RoomStationScheduleActi", "setSpinnerContent: add headings " + list.size());
        headings.addAll(list);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, headings);
        destinationSpinner.setAdapter(adapter);
    }

    /**
     * Processes rows the same way as loadSchedules but leaves the spinner alone; destinations
     * first seen here go into the params map and only show up after the next loadSchedules.
     */
    private void filterSchedules(int destId) {
        if (scheduleData != null) {
            scheduleData.removeObservers(this);
        }
        LiveData<List<TrainScheduleDetail>> data = scheduleData = viewModel.observeSchedule(destId);
        data.observe(this, new Observer<List<TrainScheduleDetail>>() {
            @Override
            public void onChanged(List<TrainScheduleDetail> schedules) {
                if(schedules != null) {
                    for(TrainScheduleDetail data : schedules) {
                        if("Commuter Line".equals(data.type)) {
                            data.type = "CL";
                        }
                        String route = data.route;
                        String[] split = route.split("-");
                        if(split.length == 2) {
                            String destination = split[1].trim();
                            viewModel.getParams().put(destination, destination);
                        }
                    }
                    scheduleAdapter = new TrainTimeAdapter(RoomStationScheduleActivity.this,
                            R.layout.row_train_schedule, schedules);
                    scheduleRecycler.setAdapter(scheduleAdapter);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the current adapter; the row's id travels under "item_id", the key
        // the detail screen reads.
        TrainScheduleDetail item = scheduleAdapter.getItem(position);
        Intent intent = new Intent(this, RoomStationScheduleDetailActivity.class);
        intent.putExtra("item_id", item.id);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up restarts MainMenu through ActivityUtil rather than going back. Every item returns
            // true, so nothing is passed on to the superclass.
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }
        return true;
    }

}
