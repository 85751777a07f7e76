/*
 * Lists taxi names and opens the phone dialog for the one tapped. onCreate sets up the toolbar,
 * view model and list, then observes the names so each change rebuilds the adapter. A tap looks
 * the name up through the view model and takes the result's id. It then starts PhoneDialog2 with
 * that id under the "taxi_id" extra, the key that dialog reads. The menu leads to the main menu or
 * to the favourites screen.
 */
package net.pelnonor.komutta2.taxi.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.main.ui.RoomFavoriteActivity;
import net.pelnonor.komutta2.taxi.summary.TaxiSummary;
import net.pelnonor.komutta2.taxi.ui.viewmodel.SelectTaxiActivity2ViewModel;

public class SelectTaxiActivity2 extends AppCompatActivity
    implements RecyclerItemClickListener.OnItemClickListener {

  private SelectTaxiActivity2ViewModel viewModel;
  /**
   * Replaced on each name-list emission; item clicks read names from the current one.
   */
  private SingleFieldAdapter adapter;
  private RecyclerView taxiRecycler;

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.action_toolbar);
    setSupportActionBar(toolbar);
    // The action bar used here is the toolbar just installed by setSupportActionBar, so this must
    // follow it.
    getSupportActionBar().setTitle(getString(R.string.taxi));
    getSupportActionBar().setSubtitle(getString(R.string.select_taxi));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void setupRecyclerView() {
    taxiRecycler = findViewById(R.id.rcyTaxi);
    taxiRecycler.setHasFixedSize(true);
    taxiRecycler.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    taxiRecycler.setLayoutManager(layoutManager);
    // The activity itself receives the taps through onItemClick.
    taxiRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
  }

  private void setupAds() {
    AdView adView = findViewById(R.id.adView);
    AdsManager.INSTANCE.initAds(adView);
  }

  private void observeTaxiNames() {
    viewModel.getTaxiNames().observe(this, new Observer<List<String>>() {
      @Override
      public void onChanged(List<String> taxis) {
        // A new adapter per emission keeps the list equal to the latest names.
        adapter = new SingleFieldAdapter(SelectTaxiActivity2.this, taxis);
        taxiRecycler.setAdapter(adapter);
      }
    });
  }

  @Override
  public void onItemClick(View view, int position) {
    // The position maps to the name shown by the current adapter.
    String taxiName = adapter.getItem(position);
    // Each tap starts its own query; the answer arrives asynchronously, so the dialog opens only
    // once it does.
    final LiveData<TaxiSummary> taxiData = viewModel.loadTaxi(taxiName);
    taxiData.observe(this, new Observer<TaxiSummary>() {
      @Override
      public void onChanged(TaxiSummary taxi) {
        // One answer per tap, so a later change to the taxi table opens nothing.
        taxiData.removeObserver(this);
        Intent intent = new Intent(SelectTaxiActivity2.this, PhoneDialog2.class);
        // The key must match the one PhoneDialog2 reads in onCreate.
        intent.putExtra("taxi_id", taxi.getId());
        startActivity(intent);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_taxi);

    setupToolbar();

    viewModel = ViewModelProviders.of(this)
        .get(SelectTaxiActivity2ViewModel.class);

    // Order matters: the view model and the recycler must exist before observeTaxiNames, whose
    // callback sets the adapter on the recycler.
    setupRecyclerView();

    observeTaxiNames();

    setupAds();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.favorite_only, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        // Up goes to MainMenu through ActivityUtil instead of the default up handling.
        ActivityUtil.startFreshActivity(this, MainMenu.class);
        break;
      case R.id.menu_favorite:
        Intent intent = new Intent(this, RoomFavoriteActivity.class);
        startActivity(intent);
        break;
      default:
        break;
    }
    // Every item, known or not, is reported as handled.
    return true;
  }
}
