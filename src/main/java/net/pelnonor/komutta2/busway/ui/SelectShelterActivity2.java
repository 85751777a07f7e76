/*
 * Lets the user pick a busway stop and returns it to the caller as a RESULT_OK intent carrying a
 * "shelter" label and, for location picks, a "latlng" coordinate. The screen ends in one of three
 * ways: choosing a stop name from the autocomplete box or the expandable corridor list, taking the
 * current device location, or pinning a point on PinMapActivity under request code 1003. The
 * corridor list starts with only corridors; tapping one inserts its stops just below it, and
 * tapping it again removes them. The back key ends the screen with RESULT_CANCELED.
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
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.adapter.ExpandableCorridorAdapter;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.helper.LocationHelper;
import net.pelnonor.komutta.model.Node;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.TaggedDividerDecoration;
import net.pelnonor.komutta.widget.expandable.ExpandableItem;
import net.pelnonor.komutta2.busway.ui.viewmodel.SelectShelterActivity2ViewModel;

/**
 * Handles two kinds of input: list-row taps through RecyclerItemClickListener and clicks on views
 * through onClick.
 */
public class SelectShelterActivity2 extends AppCompatActivity implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {
    private SelectShelterActivity2ViewModel viewModel;

    private ExpandableCorridorAdapter shelterAdapter;
    private RecyclerView shelterList;
    private AutoCompleteTextView nodeNameInput;
    private ProgressBar progressBar;

    /**
     * No "latlng" is put in, so a caller reading it gets nothing for a plain stop pick.
     */
    private void finishWithShelter(String shelter) {
        Bundle bundle = new Bundle();
        bundle.putString("shelter", shelter);

        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * In this class the label is always "My Location" or "Map Location", the placeholders the
     * search service check matches on to read coordinates.
     */
    private void finishWithLocation(String label, LatLng latLng) {
        Bundle bundle = new Bundle();
        bundle.putString("shelter", label);
        bundle.putParcelable("latlng", latLng);

        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.busway));
        getSupportActionBar().setSubtitle(getString(R.string.select_shelter));
    }

    private void setupRecyclerView() {
        shelterList = findViewById(R.id.rcyShelterName);
        shelterList.setHasFixedSize(true);
        shelterList.addItemDecoration(new TaggedDividerDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        shelterList.setLayoutManager(layoutManager);
        // Routes taps to onItemClick with the adapter position, which onItemClick uses to look up
        // the row's view type.
        shelterList.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    /**
     * Copies each location update from the repository into the view model for as long as this
     * activity is alive.
     */
    private void observeLocation() {
        viewModel.getRepository().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("SelectShelterActivity2", "onChanged: location updated " + location);
                viewModel.setLocation(location);
            }
        });
    }

    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * Must run after setupRecyclerView, which creates the RecyclerView that gets the adapter, and
     * after nodeNameInput is looked up. The local list has the same name as the RecyclerView
     * field, hence this.shelterList when setting the adapter.
     */
    private void loadShelters() {
        // Grab the list of corridors
        List<Corridor> shelters = viewModel.getCorridors();

        // Convert the result into adapter-compatible list
        List<ExpandableItem> shelterList = new ArrayList<>();
        // addAll compiles only because Corridor is an ExpandableItem, which is the type the
        // adapter takes.
        shelterList.addAll(shelters);

        shelterAdapter = new ExpandableCorridorAdapter(this, shelterList);
        this.shelterList.setAdapter(shelterAdapter);

        setupNodeNameInput();
    }

    private void setupNodeNameInput() {
        List<String> stops = viewModel.getShelterNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stops);
        nodeNameInput.setAdapter(adapter);
        // A threshold of 1 shows suggestions after a single typed character.
        nodeNameInput.setThreshold(1);
        nodeNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String stopName = (String) parent.getItemAtPosition(position);
                finishWithShelter(stopName);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        int subItemViewType = shelterAdapter.getItemViewType(position);

        // View type 1 is a corridor, view type 2 is a stop
        if (1 == subItemViewType) {
            Corridor corridor = (Corridor) shelterAdapter.getItem(position);
            // Expand or collapse the sub items
            int nextPosition = position + 1;

            if (corridor.isExpanded()) {
                shelterAdapter.removeChildren(nextPosition);
                corridor.setExpanded(false);
            } else {
                List<ExpandableItem> lambda = viewModel.loadShelters(corridor);
                shelterAdapter.insertChildren(nextPosition, lambda);
                corridor.setExpanded(true);
            }
        } else if (2 == subItemViewType) {
            Node selectedStop = (Node) shelterAdapter.getItem(position);
            finishWithShelter(selectedStop.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bw_select_shelter2);

        nodeNameInput = findViewById(R.id.aucNodeName);
        progressBar = findViewById(R.id.progressBar);

        viewModel = ViewModelProviders.of(this).get(SelectShelterActivity2ViewModel.class);

        setupToolbar();
        setupRecyclerView();
        observeLocation();
        initAds();

        // Prepare the stations for list display
        loadShelters();

        // Keep the keyboard from popping up on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The progress bar shows until the view model's location first reports, and that report ends
     * the screen with "My Location".
     */
    public void requestMyLocation() {
        Log.d("SelectShelterActivity2", "getMyLocation: ");

        progressBar.setVisibility(View.VISIBLE);

        viewModel.getLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                Log.d("SelectShelterActivity2", "on My Location Changed: ");
                progressBar.setVisibility(View.GONE);
                LatLng myLatLng = LocationHelper.toLatLng(location);
                finishWithLocation("My Location", myLatLng);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SelectShelterActivity2", "onActivityResult: " + requestCode + "," + resultCode);
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1003:
                    finishWithLocation("Map Location", (LatLng) bundle.getParcelable("latlng"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.txtMyLocation:
                requestMyLocation();
                break;
            case R.id.txtOnMap:
                startActivityForResult(new Intent(this, PinMapActivity.class), 1003);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // This means no shelter is chosen
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
