package net.pelnonor.komutta.ui.taxi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.taxi.db.TaxiDao;
import net.quamevel.transroute.taxi.PhoneDialog;

/**
 * The older taxi list on the city database of DatabaseManager: the companies by name; a tapped one
 * opens PhoneDialog with its "_id".
 */
public class SelectTaxiActivity extends ListActivity {

    private TaxiDao taxiDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taxiDao = DatabaseManager.getInstance(this).getStationDao();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, taxiDao.getAllNames()));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String name = (String) list.getItemAtPosition(position);
        long taxiId = taxiDao.findIdByName(name);
        if (taxiId >= 0) {
            Intent intent = new Intent(this, PhoneDialog.class);
            intent.putExtra("_id", taxiId);
            startActivity(intent);
        }
    }
}
