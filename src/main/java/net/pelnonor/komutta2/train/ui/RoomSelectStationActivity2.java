/*
 * Lets the user choose a train station in three ways and returns its name to the caller under
 * "station_name" with RESULT_OK: from an alphabetical list of every route node, from a dialog of
 * nodes near the current location, or from the map picker in NearPinMapActivity. The view model
 * supplies the route nodes and location updates, and each is written back into it so that
 * showNearByDialog can read the latest location and search the stored nodes. A progress bar stays
 * visible until the first location arrives. The back key finishes with RESULT_CANCELED.
 */
package net.pelnonor.komutta2.train.ui;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta.dialog.ListDialog;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.util.AdHelper;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomSelectStationActivityViewModel2;

public class RoomSelectStationActivity2 extends AppCompatActivity
        implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener
{
    //location&station set
    private RoomSelectStationActivityViewModel2 viewModel;

	//list related
	private RecyclerView recyclerView;
	/**
	 * Created in the station observer, and null until the first node list is delivered.
	 */
	private SingleFieldAdapter stationAdapter;

	//location related
    private ProgressBar progressBar;


	//interface interaction
	private void returnStationResult(String stationName) {
		Bundle mBundle = new Bundle();
		mBundle.putString("station_name", stationName);
		Intent result = new Intent();
		result.putExtras(mBundle);
		setResult(RESULT_OK,result);
		finish();
	}
	// -------------------
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.train_schedule));
		getSupportActionBar().setSubtitle(getString(R.string.search_station));
	}
	// -------------------
	private void setupRecyclerView() {

		// android ui element
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(
				new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));


		RecyclerView.LayoutManager layoutManager =
				new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(
                        this, this));
	}
	// -------------------
	private void subscribeToLocation() {

	    // Stays visible until the first location update, which is also when the nearby button
	    // starts to work.
	    progressBar.setVisibility(View.VISIBLE);

	    // observe location
        viewModel.observeLocation()
                .observe(this, new Observer<Location>() {
                    @Override
                    public void onChanged(Location location) {
                        Log.d("RoomSelectStationAct2", "onChanged: location updated " + location);
                        // hide the progress bar
                        progressBar.setVisibility(View.GONE);
                        // hand the location to the view model
                        viewModel.setLocation(location);
                    }
                });
    }
    // -------------------
	private void setupAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdHelper.INSTANCE.initAds(mAdView);
	}
	// --------------------
	private void subscribeToStations()
	{
		Log.d("RoomSelectStationAct2", "subscribeToStations: ");
		viewModel.getRouteNodes()
				.observe(this, new Observer<List<RouteNode>>() {
					@Override
					public void onChanged(List<RouteNode> ts) {

						// A null list is skipped, keeping whatever nodes were stored before.
						if(ts == null ) return;

						// save the nodes
						viewModel.setRouteNodes(ts);

						// sort based on station name
						List<String> sortedStationNames = new ArrayList<>();
						for (RouteNode route : ts) {
						    sortedStationNames.add(route.getNode().getName());
                        }
						// Natural String order is case-sensitive: "Oak", "Elm" and "birch" sort to
						// "Elm", "Oak", "birch", because uppercase letters come before lowercase
						// ones.
						Collections.sort(sortedStationNames);

						// bind data with the recycler view
						stationAdapter = new SingleFieldAdapter(
								RoomSelectStationActivity2.this, sortedStationNames);
						recyclerView.setAdapter(stationAdapter);
					}
				});
	}
	// -------------------
	private void showNearByDialog(){
		// Until a location has arrived, the nearby button does nothing.
		Location location = viewModel.getLocation();
        if( location == null ) return;

		List<RouteNode> nearStationModels = viewModel.findNearbyNodes(location);
        // A null result also ends here with no message, while an empty list still opens an empty
        // dialog.
        if ( nearStationModels == null ) return;

        List<String> nearbyStationNames = new ArrayList<>();
        for( RouteNode routeModel : nearStationModels) {
            nearbyStationNames.add(routeModel.getNode().getName());
        }
        ListDialog dialog =
                ListDialog
                        .newInstance(getString(R.string.near_by));
        // The dialog gets only the names, in the order findNearbyNodes returned them; picking one
        // ends the activity through returnStationResult.
        dialog.setItems(nearbyStationNames);
        dialog.setListener(new ListDialog.ItemListener() {
            @Override
            public void onItemSelected(String stationName) {
                returnStationResult(stationName);
            }
        });
        dialog.show(getFragmentManager(), "Train Near By Select");
    }
	// --------------------
	// callback from recycler view item click
	@Override
	public void onItemClick(View view,int position) {
		String stationName = stationAdapter.getItem(position);

		// prepare result to return
		Intent result = new Intent();
		result.putExtra("station_name", stationName);
		setResult(RESULT_OK,result);
		finish();
	}
	// --------------------
	@Override
	public void onActivityResult(final int requestCode,
										   final int responseCode, Intent data) {
		Log.d("RoomSelectStationAct2", "onActivityResult: " + requestCode + "," + responseCode);
		// -1 is RESULT_OK. A cancelled result is ignored and the user stays on the list; for an OK
		// result, data is expected to be non-null.
		if ( -1 == responseCode ) {
			Bundle extras = data.getExtras();
			switch (requestCode) {

				// station picked on the map
				case 1103:
					// Request code 1103 matches the startActivityForResult call in onClick, and
					// NearPinMapActivity puts the picked marker title under the same
					// "station_name" key, which is passed on unchanged.
					String pinStationName = extras.getString("station_name");
					returnStationResult(pinStationName);
					break;

			}
		}
	}
	// --------------------
	// handles onclick events on buttons
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.txtStationNearYou:
				showNearByDialog();
				break;

			case R.id.txtOnMap:
				// The map picker's answer comes back through onActivityResult with request code
				// 1103.
				Intent intent = new Intent(this,
						NearPinMapActivity.class);
				startActivityForResult(intent,
						1103);
                break;

		}
	}
	// --------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//@ the content of activity
		setContentView(R.layout.activity_train_select_station2);

		// location
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// instantiate the viewModel associated with the activity
		viewModel = ViewModelProviders.of(this)
				.get(RoomSelectStationActivityViewModel2.class);

		// pretty
		setupToolbar();
		// list
		setupRecyclerView();

		// progressBar must already be looked up above, because subscribeToLocation makes it
		// visible.
		subscribeToLocation();

		// station set
		subscribeToStations();

		// ads
		setupAds();


		Window _window = getWindow();
		// Keeps the soft keyboard from opening on its own when the window gets focus.
		_window.setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	// back key cancels the selection
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back ends the selection with RESULT_CANCELED and no data, and returning true consumes
		// the event so the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
