/*
 * Shows one taxi's phone numbers, dials a tapped number and lets the user mark the taxi as a
 * favourite. onCreate reads the taxi id from the intent and observes the view model's phone list.
 * Each emission rebuilds the adapter. The first non-empty emission stores the taxi's name and id
 * in the view model and then wires the favourite checkbox. The checkbox and the favourite LiveData
 * both go through the view model's favourite flag, which keeps a programmatic check from writing
 * back to the database.
 */
package net.pelnonor.komutta2.taxi.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.main.db.model.Favorite2;
import net.pelnonor.komutta2.taxi.adapter.PhoneAdapter;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.ui.viewmodel.PhoneDialog2ViewModel;

public class PhoneDialog2 extends AppCompatActivity {
  private RecyclerView recyclerView;
  private PhoneAdapter adapter;
  private PhoneDialog2ViewModel viewModel;
  private TextView taxiNameView;
  private CheckBox favoriteCheckBox;
  /**
   * Set once the favourite wiring is done, so later list emissions do not register a second
   * listener and observer.
   */
  private boolean favoriteReady;

  private void showTaxi(List<TaxiDetail> taxis) {
    // A null or empty list leaves the screen as it was; the name and id come from the first row
    // only.
    if (taxis != null && taxis.size() > 0) {
      Log.d("PhoneDialog2", "populate: " + taxis.size());
      TaxiDetail taxiDetail = taxis.get(0);
      taxiNameView.setText(taxiDetail.name);
      // The name must be stored before initFavorite runs, because the favourite lookup and removal
      // are keyed by it.
      viewModel.setTaxiName(taxiDetail.name);
      viewModel.setTaxiId(taxiDetail.id);
      // A fresh adapter per emission keeps the list in step with the latest query result.
      adapter = new PhoneAdapter(this, R.layout.taxi_phone_row, taxis);
      recyclerView.setAdapter(adapter);
    }
  }

  private void dialTaxi(TaxiDetail taxi) {
    // strip the parentheses and the space after the area code before dialing
    String phone = taxi.phone.replace("(021) ", "021");
    Intent intent = new Intent(Intent.ACTION_DIAL);
    // For example "(021) 7654321" becomes "tel:0217654321"; ACTION_DIAL only fills in the dialer,
    // and the user still places the call.
    intent.setData(Uri.parse("tel:" + phone));
    startActivity(intent);
  }

  private void updateFavorite(boolean checked) {
    // The taxi id travels as the favourite's parameter string, e.g. id 12 gives "12"; the entry's
    // title is the taxi name.
    String param = "" + viewModel.getTaxiId();
    Log.d("PhoneDialog2", "updateFavorite: " + checked + " fav " + viewModel.isFavorite()
        + " param : " + param);
    // Comparing against the flag makes this a no-op when the box already matches the stored state,
    // as when the favourite observer checks it; only a real user change inserts or deletes.
    if (checked && !viewModel.isFavorite()) {
      viewModel.addFavorite(FavType.TAXI, viewModel.getTaxiName(), param);
      viewModel.setFavorite(true);
      Toast.makeText(this, viewModel.getTaxiName() + " is added to favorite", Toast.LENGTH_SHORT)
          .show();
    } else if (!checked && viewModel.isFavorite()) {
      viewModel.removeFavorite(FavType.TAXI, viewModel.getTaxiName());
      viewModel.setFavorite(false);
      Toast.makeText(this, viewModel.getTaxiName() + " is removed from favorite",
          Toast.LENGTH_SHORT).show();
    }
  }

  private void setupRecyclerView() {
    recyclerView = findViewById(R.id.rcyPhone);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
        new RecyclerItemClickListener.OnItemClickListener() {

          @Override
          public void onItemClick(View view, int position) {
            // Guards taps that arrive before the first list has produced an adapter.
            if (adapter != null) {
              TaxiDetail taxi = adapter.getPhone(position);

              dialTaxi(taxi);
            }
          }
        }));
  }

  private void initFavorite() {
    Log.d("PhoneDialog2", "initFavorite: ");
    favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateFavorite(isChecked);
      }
    });

    // Looked up by the taxi name set in showTaxi; a null favourite means the taxi is not a
    // favourite, so the box is cleared.
    viewModel.getFavoriteLiveData().observe(this, new Observer<Favorite2>() {
      @Override
      public void onChanged(Favorite2 favorite2) {
        Log.d("PhoneDialog2", "onChanged: fav " + favorite2);
        // The flag is set before setChecked, so the listener fired by setChecked finds flag and
        // box equal and writes nothing back.
        viewModel.setFavorite(favorite2 != null);
        favoriteCheckBox.setChecked(favorite2 != null);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features have to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.taxi_phone_dialog);

    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
        android.R.drawable.ic_dialog_dialer);

    viewModel = ViewModelProviders.of(this)
        .get(PhoneDialog2ViewModel.class);

    taxiNameView = findViewById(R.id.txtTaxiName);
    favoriteCheckBox = findViewById(R.id.cbTaxiFav);

    setupRecyclerView();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // A missing key yields 0; with no extras at all nothing is loaded and the screen stays
      // empty.
      int taxiId = extras.getInt("taxi_id", 0);
      Log.d("PhoneDialog2", "onCreate: Taxi id " + taxiId);
      viewModel.loadTaxis(taxiId).observe(this, new Observer<List<TaxiDetail>>() {
        @Override
        public void onChanged(List<TaxiDetail> taxiDetails) {
          // The favourite is set up once, after the first non-empty list has named the taxi.
          showTaxi(taxiDetails);
          if (!favoriteReady && taxiDetails != null && taxiDetails.size() > 0) {
            favoriteReady = true;
            initFavorite();
          }
        }
      });
    }
  }
}
