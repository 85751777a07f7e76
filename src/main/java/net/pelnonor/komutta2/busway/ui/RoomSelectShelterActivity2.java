/*
 * Shelter picker that extends the corridor list with an autocomplete name field, a
 * current-location choice and a pick-on-map choice. onCreate starts forwarding location fixes to
 * the view model and observes the corridors. The autocomplete list is observed only after
 * corridors arrive. Every choice ends the activity with RESULT_OK. A name pick returns only
 * "shelter". A location pick returns "shelter" set to "My Location" or "Map Location" plus a
 * LatLng under "latlng". The back key returns RESULT_CANCELED.
 */
package net.pelnonor.komutta2.busway.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.adapter.ExpandableCorridorAdapter;
import net.pelnonor.komutta2.busway.model.StopItem;
import net.pelnonor.komutta2.busway.ui.viewmodel.RoomSelectShelterActivity2ViewModel;

public class RoomSelectShelterActivity2 extends AppCompatActivity
        implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private RecyclerView recyclerView;
    private ExpandableCorridorAdapter adapter;

    private AutoCompleteTextView shelterInput;
    private ProgressBar progressBar;


    private RoomSelectShelterActivity2ViewModel viewModel;

    /**
     * Headers whose children are currently loading; it stops a quick second tap from starting
     * another load for the same header.
     */
    private final Set<StopItem> loadingHeaders = new HashSet<>();

    private void returnShelter(String shelterName) {
        Bundle bundle = new Bundle();

        bundle.putString("shelter", shelterName);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used for location picks, where the shelter name is a fixed label and the caller must read
     * the coordinates from "latlng".
     */
    private void returnShelterWithLocation(String name, LatLng latLng) {

        Bundle bundle = new Bundle();

        bundle.putString("shelter", name);
        bundle.putParcelable("latlng", latLng);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }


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

    private void observeLocation() {
        // Every location update is passed back into the view model through postLocation for as
        // long as this activity is active.
        viewModel.getLocationProvider().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("SelectShelterActivity2", "onChanged: location updated " + location);
                viewModel.postLocation(location);
            }
        });
    }

    private void loadAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }


    private void observeCorridors() {
        Log.d("SelectShelterActivity2", "subscribeToCorridors: ");

        // Each emission rebuilds the list adapter and then starts observing shelter names, so the
        // autocomplete is only filled after corridors have loaded.
        viewModel.getShelters().observe(this, new Observer<List<StopItem>>() {
            @Override
            public void onChanged(List<StopItem> list) {

                Log.d("SelectShelterActivity2", "onChanged: " + list.size());
                List<ExpandableItem> items = new ArrayList<>();
                items.addAll(list);
                adapter = new ExpandableCorridorAdapter(RoomSelectShelterActivity2.this, items);
                recyclerView.setAdapter(adapter);

                // load shelter names
                observeShelterNames();
            }
        });
    }

    private void observeShelterNames() {
        viewModel.getShelterNames().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> list) {
                ArrayAdapter<String> shelterAdapter = new ArrayAdapter<>(RoomSelectShelterActivity2.this,
                        android.R.layout.simple_list_item_1, list);
                shelterInput.setAdapter(shelterAdapter);
                // Suggestions start appearing after the first typed character.
                shelterInput.setThreshold(1);

                shelterInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a suggestion returns it at once; free text that is never picked
                        // from the list is not returned.
                        String shelterName = (String) parent.getItemAtPosition(position);
                        // return selected shelter name
                        returnShelter(shelterName);
                    }
                });
            }
        });
    }


    @Override
    public void onItemClick(View view, final int position) {
        int res = adapter.getItemViewType(position);
        // view type 1: corridor header, view type 2: bus stop
        if (1 == res) {

            final StopItem item = (StopItem) adapter.getItem(position);
            final int nextPosition = position + 1;
            if (item.isExpanded()) {
                adapter.removeChildren(nextPosition);
                item.setExpanded(false);
                return;
            }


            // Set.add returns false when the header is already loading, so that tap is dropped.
            if (!loadingHeaders.add(item)) {
                return;
            }

            viewModel.loadShelterNames(item).observe(this, new Observer<List<ExpandableItem>>() {
                @Override
                public void onChanged(List<ExpandableItem> list) {
                    // Cleared before the children are added, so that a later expand after a
                    // collapse can load again.
                    loadingHeaders.remove(item);
                    adapter.addChildren(nextPosition, list);
                    item.setExpanded(true);
                }
            });

        } else if (2 == res) {

            Node item = (Node) adapter.getItem(position);
            returnShelter(item.getName());
        }

    }


    /**
     * Use MyLocation provider to return a shelter
     */
    public void getMyLocation() {
        Log.d("SelectShelterActivity2", "getMyLocation: ");

        // show progress bar - it will be hidden once location received
        progressBar.setVisibility(View.VISIBLE);

        viewModel.getLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("SelectShelterActivity2", "on My Location Changed: ");

                progressBar.setVisibility(View.GONE);

                returnShelterWithLocation("My Location", LocationHelper.toLatLng(location));
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SelectShelterActivity2", "onActivityResult: " + requestCode + "," + resultCode);

        // Only a successful result with request code 1003 is handled. Any other result leaves this
        // screen open so the user can choose again.
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();

            // 1003: location picked on the map
            if (1003 == requestCode) {
                // The map picker's coordinates are passed on unchanged under the same "latlng"
                // key.
                LatLng latLng = bundle.getParcelable("latlng");
                returnShelterWithLocation("Map Location", latLng);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves both location choices, told apart by view id.
        switch (view.getId()) {
            case R.id.txtMyLocation: {
                getMyLocation();
                break;
            }
            case R.id.txtOnMap: {
                Intent pinMapIntent = new Intent(this, PinMapActivity.class);
                // Request code 1003 must match the check in onActivityResult.
                startActivityForResult(pinMapIntent, 1003);
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw_select_shelter2);

        // These views are looked up before the observers and click handlers that use them are set
        // up.
        shelterInput = (AutoCompleteTextView) findViewById(R.id.aucNodeName);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        viewModel = ViewModelProviders.of(this).get(RoomSelectShelterActivity2ViewModel.class);


        setupToolbar();
        setupRecyclerView();
        observeLocation();
        loadAds();

        // setup observable for bus stops
        observeCorridors();

        // hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in the simpler picker, back reports a cancel result so the caller knows nothing was
        // selected.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
