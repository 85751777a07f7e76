/*
 * Lists the station names supplied by the view model and returns the tapped name to the calling
 * activity under "station_name" with RESULT_OK. The adapter is rebuilt from every list the view
 * model emits.
 */
package net.pelnonor.komutta2.train.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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
import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.util.AdHelper;
import net.pelnonor.komutta2.train.ui.viewmodel.RoomSelectStationActivityViewModel;

public class RoomSelectStationActivity extends AppCompatActivity
        implements RecyclerItemClickListener.OnItemClickListener
{

	//list related
	private RecyclerView recyclerView;
	/**
	 * Assigned only when the first list arrives; before that the RecyclerView has no adapter and
	 * shows no rows.
	 */
	private SingleFieldAdapter stationAdapter;
	private RoomSelectStationActivityViewModel viewModel;

	//interface interaction
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.train_schedule));
		getSupportActionBar().setSubtitle(getString(R.string.search_station));
	}
	// -------------------------------------------------------
	private void setupRecyclerView() {

		// android ui element
		recyclerView = (RecyclerView) findViewById(R.id.rcyStationName);
		recyclerView.setHasFixedSize(true); // changes in content no effect layout size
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
	private void setupAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdHelper.INSTANCE.initAds(mAdView);
	}

	private void subscribeToStations()
	{
		// Each emission replaces the adapter, so the list always shows the latest names; the
		// observer is tied to this activity's lifecycle.
		viewModel.getStationNames().observe(this, new Observer<List<String>>() {
			@Override
			public void onChanged(List<String> ts) {
				// setup click handlers only after we have the station names
				stationAdapter = new SingleFieldAdapter(
						RoomSelectStationActivity.this
						, ts);
				recyclerView.setAdapter(stationAdapter);
			}
		});
	}
	// -------------------------------------------------------
	// callback from recycler view item click
	@Override
	public void onItemClick(View view,int position) {

		// The position indexes into the adapter built from the most recent list.
		String station = stationAdapter.getItem(position);
		// prepare result to return
		Intent result = new Intent();
		result.putExtra("station_name", station);
		setResult(RESULT_OK,result);
		finish();
	}
	// -------------------------------------------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_train_select_station);

		setupToolbar();

		// instantiate the viewModel associated with the activity
		viewModel = ViewModelProviders.of(this)
				.get(RoomSelectStationActivityViewModel.class);

		// Runs after the view model is fetched, and subscribeToStations runs after it, because
		// that observer needs both the view model and the RecyclerView it fills.
		setupRecyclerView();
		subscribeToStations();
		setupAds();

	}
}
