/*
 * Shows one taxi's name and phone numbers in a dialog-style activity, dials a number when its row
 * is tapped, and keeps a favorite checkbox in step with the favorites store. onCreate reads the
 * taxi id from the intent extras, loads the taxi name and a phone cursor, and then wires the list
 * and checkbox listeners. Without extras, only the bare layout appears. The favorite field mirrors
 * the stored state, so updateFavorite writes only on real changes.
 */
package net.quamevel.transroute.taxi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.quamevel.transroute.R;
import net.quamevel.transroute.taxi.adapter.PhoneAdapter;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.taxi.db.TaxiDao;
import net.pelnonor.komutta.taxi.db.TaxiPhoneDao;
import net.pelnonor.komutta.model.enums.FavType;

public class PhoneDialog extends Activity {
    private TextView nameView;
    private TaxiDao taxiStore;
    private TaxiPhoneDao phoneStore;

    private long taxiId;
    private String taxiName;
    private FavoriteDao favorites;
    private CheckBox favCheckBox;
    private String taxiIdText;
    private boolean favorite;

    private void dial(long taxiId) {
        // Looks up the number by the id passed in. From the list this is the tapped row's id, not
        // the taxiId field.
        String phone = phoneStore.getPhone(taxiId);
        // An empty phone string stops here, so no dialer opens.
        if (phone.equals(""))
            return;
        // Turns the "(021) " prefix into "021", so the tel: URI holds no parentheses or space.
        phone = phone.replace("(021) ", "021");

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void updateFavorite(boolean isChecked) {
        // Acts only when the checkbox differs from the cached flag, so repeated events cause no
        // duplicate inserts or deletes. Inserts store the name with the id text, while deletes
        // match on the name alone.
        if (isChecked && !favorite) {
            favorites.insertFavorite(FavType.TAXI, taxiName, taxiIdText);
            favorite = true;
            Toast.makeText(this, taxiName + " is added to favorite", Toast.LENGTH_SHORT).show();
        } else if (!isChecked && favorite) {
            favorites.deleteFavorite(FavType.TAXI, taxiName);
            favorite = false;
            Toast.makeText(this, taxiName + " is removed from favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isFavorite() {
        return favorites.exists(FavType.TAXI, taxiName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. The icon drawable can only be set
        // after the content view exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Its own layout: the newer PhoneDialog2's taxi_phone_dialog holds rcyPhone as a RecyclerView.
        setContentView(R.layout.taxi_phone_list_dialog);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_dialer);

        favorites = DatabaseManager.getInstance(this).getFavoriteDao();
        favCheckBox = (CheckBox) findViewById(R.id.cbTaxiFav);

        taxiStore = DatabaseManager.getInstance(this).getTaxiDao();
        phoneStore = DatabaseManager.getInstance(this).getTaxiPhoneDao();
        nameView = (TextView) findViewById(R.id.txtTaxiName);
        // Stays empty when the intent carries no extras.
        taxiName = "";

        ListView list = (ListView) findViewById(R.id.rcyPhone);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing _id extra gives 0.
            taxiId = bundle.getLong("_id", 0);
            taxiName = taxiStore.getNameById(taxiId);
            nameView.setText(taxiName);

            Cursor c = phoneStore.queryByTaxiId(taxiId);
            // Ties the cursor to the activity lifecycle, so the activity deactivates and closes
            // it.
            startManagingCursor(c);
            list.setAdapter(new PhoneAdapter(this, R.layout.taxi_phone_row, c));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long taxiId) {
                    // The last listener argument is the row id that the cursor adapter reports. It
                    // shadows the taxiId field.
                    dial(taxiId);
                }
            });

            // The id as text is what insertFavorite stores beside the name.
            taxiIdText = "" + taxiId;
            favorite = isFavorite();
            // setChecked runs before the listener is attached, so this initial state does not call
            // updateFavorite.
            favCheckBox.setChecked(favorite);
            favCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateFavorite(b);
                }
            });
        }


    }

}
