/*
 * Screen for looking up a bus route by its number or by a location, then opening the matching
 * result screen. On creation it reads every route row and every node row from the database into
 * suggestion lists for two autocomplete fields. It also sets up a type spinner and the ads. Two
 * picker screens, launched with request codes 0 and 1, each fill one field and clear the other.
 * The search button then runs startSearch, either directly or once an interstitial ad closes. The
 * number field takes precedence, and the location field is read only when the number field is
 * empty.
 */
package net.pelnonor.komutta.ui.angkot;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.data.repository.AngkotNodeDao;
import net.pelnonor.komutta.data.repository.AngkotTrayekDao;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.main.ui.FavoriteActivity;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.AdsManager;

@Deprecated
public class SearchAngkotActivity extends AppCompatActivity
        implements View.OnClickListener,
                   AdapterView.OnItemSelectedListener {

    private AutoCompleteTextView searchByNoView;
    private AutoCompleteTextView searchByLocationView;
    /**
     * Suggestion labels, one per route row, in the form "vehicle_name - vehicle_no  -  name";
     * these back the number field.
     */
    private List<String> routeLabels;
    private List<String> locationNames;
    /**
     * Type code sent to both picker screens; it is always the spinner position plus 50.
     */
    private int angkotType;
    private AngkotTrayekDao vehicleDao;
    private AngkotNodeDao locationDao;
    /**
     * Set from the number picker's result, or from the text before the first hyphen in
     * startSearch.
     */
    private String busName;
    private long routeId;
    /**
     * Exact trimmed text written into the number field by the last number pick; startSearch
     * compares against it to detect whether the user has since edited the field.
     */
    private String pickedLabel;
    /**
     * Assigned only when ads could show at setup time; otherwise it stays null.
     */
    InterstitialAd interstitialAd;

    // Spinner positions map to angkot type codes starting at 50.
    private int typeCodeFor(int position) {
        // Position 0 gives 50 and position 3 gives 53.
        return position + 50;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdsManager.INSTANCE.initAds(mAdView);
        if (AdsManager.INSTANCE.canShow()) {
            interstitialAd = AdsManager.INSTANCE.initInterstitial(this);
            // The search is run from onAdClosed, so a shown interstitial delays navigation until
            // the user dismisses it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    AdsManager.INSTANCE.requestNewInterstitial(interstitialAd);
                    startSearch();
                }
            });
        }
    }

    private void showAdThenSearch() {
        if (interstitialAd != null) {
            // When an ad is loaded, the search waits for the listener set in setupAds; otherwise
            // it runs at once.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                startSearch();
            }
        }
    }

    private void startSearch() {
        String criteria = searchByNoView.getText().toString().trim();
        String busCode = "";
        // With "Blue - 12  -  Terminal" the split gives ["Blue ", " 12  ", "  Terminal"], so
        // busName becomes "Blue" and busCode becomes "12". With no hyphen, busCode stays "" and
        // busName keeps its previous value.
        String[] arr = criteria.split("-");
        if (arr.length > 1) {
            busName = arr[0].trim();
            busCode = arr[1].trim();
        }

        // criteria is already trimmed, so this only checks for an empty field.
        if (!"".equalsIgnoreCase(criteria)) {
            Log.d("SearchAngkotActivity", "search by no");
            Intent i = new Intent(this,
                    AngkotRouteActivity.class);
            i.putExtra("bus_code", busCode);
            i.putExtra("bus_name", busName);
            // routeId is sent only while the field still holds the label from the last number
            // pick, otherwise 0.
            i.putExtra("id_trayek", criteria.equals(pickedLabel) ? routeId : 0L);
            startActivity(i);
        } else {
            criteria = searchByLocationView.getText().toString().trim();
            if (!"".equalsIgnoreCase(criteria)) {
                Intent intent = new Intent(this, AngkotPassesActivity.class);
                intent.putExtra("location", criteria);
                // Converts the numeric type code back to its RNType for the passes screen.
                intent.putExtra("nType", RNType.toEnum(angkotType));
                startActivity(intent);
            }
        }
    }

    /**
     * Column indexes are looked up by name on every row. A null cursor leaves its list empty, and
     * an empty cursor is closed without adding anything.
     */
    private void loadSuggestions() {
        routeLabels = new ArrayList<>();
        Cursor cursor = vehicleDao.queryAll();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    routeLabels.add(cursor.getString(cursor.getColumnIndex("vehicle_name")) + " - " +
                            cursor.getString(cursor.getColumnIndex("vehicle_no")) + "  -  " +
                            cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            }
            // Closed once its rows are copied, because only the string lists are kept.
            cursor.close();
        }

        locationNames = new ArrayList<>();
        cursor = locationDao.queryAll();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    locationNames.add(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    private void setupAutoCompleteViews() {
        searchByNoView = (AutoCompleteTextView) findViewById(R.id.aucSearchByNo);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_item_text,
                routeLabels);
        searchByNoView.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        searchByNoView.setThreshold(1);

        searchByLocationView = (AutoCompleteTextView) findViewById(R.id.aucSearchByLocation);
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(this,
                R.layout.simple_item_text,
                locationNames);
        searchByLocationView.setAdapter(areaAdapter);
        searchByLocationView.setThreshold(1);
    }

    private void setupSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spnType);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.angkot_type, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        // Sets the first position's code before any selection callback arrives, so picker screens
        // always receive a valid code.
        angkotType = typeCodeFor(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Number picker result. The label is written as "busName - busCode", which matches the
        // hyphen split in startSearch, and pickedLabel stores that same text so the picked routeId
        // is sent only while the field is left unchanged.
        if (0 == requestCode) {
            if (resultCode != RESULT_OK) return;
            busName = data.getStringExtra("busName");
            searchByNoView.setText(busName + " - " + data.getStringExtra("busCode"));
            routeId = data.getLongExtra("idTrayek", 0);
            pickedLabel = searchByNoView.getText().toString().trim();
            searchByLocationView.setText("");
        } else if (1 == requestCode) {
            if (resultCode != RESULT_OK) return;
            searchByNoView.setText("");
            searchByLocationView.setText(data.getStringExtra("location"));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        switch (view.getId()) {
            case R.id.btnSearch:
                // When ads can't show, the search runs immediately.
                if (AdsManager.INSTANCE.canShow()) {
                    showAdThenSearch();
                } else {
                    startSearch();
                }
                break;
            case R.id.btnPickNo:
                intent = new Intent(this, AngkotNumberActivity.class);
                intent.putExtra("type", angkotType);
                requestCode = 0;
                startActivityForResult(intent, requestCode);
                break;
            case R.id.btnPickLocation:
                intent = new Intent(this, AngkotLocationActivity.class);
                intent.putExtra("type", angkotType);
                requestCode = 1;
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_angkot);

        setupToolbar();

        vehicleDao = DatabaseManager.getInstance(getApplicationContext()).getAngkotTrayekDao();
        locationDao = DatabaseManager.getInstance(getApplicationContext()).getAngkotNodeDao();

        loadSuggestions();
        setupAutoCompleteViews();
        setupSpinner();
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.angkot, menu);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Both fields are cleared on a type change, since their contents were picked for the
        // previous type.
        angkotType = typeCodeFor(pos);
        searchByLocationView.setText("");
        searchByNoView.setText("");
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case android.R.id.home:
                // Up navigation opens a fresh main menu through ActivityUtil.startFreshActivity.
                ActivityUtil.startFreshActivity(this, MainMenu.class);
                break;
            case R.id.menu_favorite:
                intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.angkot_menu_info:
                intent = new Intent(this, AngkotInfoActivity.class);
                startActivity(intent);
                break;
        }
        // Reports every item as handled, including ones not matched above.
        return true;
    }

}
