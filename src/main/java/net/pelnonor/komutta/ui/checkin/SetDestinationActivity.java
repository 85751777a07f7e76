/*
 * Lets the user choose a travel destination from the node named in "node_name" and returns it to
 * the calling activity. The integer "type" extra decides where autocomplete suggestions come from:
 * busway stop names from the RouteFinder for shelter-like types, or filtered geofence names from
 * the database for station types, with the current node removed in both cases. For shelter types,
 * the browse button opens SelectShelterActivity under request code 200, and its result fills the
 * input. The finish button returns the trimmed text as "selected_node_name" with RESULT_OK and
 * saves the alarm checkbox under the "destination_alarm" preference.
 */
package net.pelnonor.komutta.ui.checkin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.route.BuswayDataManager;
import net.pelnonor.komutta.busway.route.RouteFinder;
import net.pelnonor.komutta.busway.ui.SelectShelterActivity;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.model.enums.RNType;

public class SetDestinationActivity extends AppCompatActivity implements View.OnClickListener {
    private RNType type;
    private String nodeName;

    private CheckBox alarmCheckBox;
    private SharedPreferences preferences;
    private AutoCompleteTextView destinationInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_destination);

        // preferences must be assigned before setupAlarmCheckBox, which reads the saved alarm
        // state from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setupAlarmCheckBox();

        this.nodeName = getIntent().getStringExtra("node_name");
        int tempType = getIntent().getIntExtra("type", -1);
        // A missing extra (default -1) or a value of 0 both finish the activity; the return stops
        // any view setup after finish.
        if (tempType > 0) {
            type = RNType.toEnum(tempType);
        } else {
            Log.e("SetDestinationActivity", "Type is undefined!");
            finish();
            return;
        }

        destinationInput = (AutoCompleteTextView) findViewById(R.id.aucTravelDest);
        setupToolbar();

        // Types not listed here get no suggestion list, because the switch has no default branch.
        switch (type) {
            case SHELTER:
            case HALF_SHELTER:
            case BW_TERMINAL:
            case CENTRAL_TERMINAL:
            case DUMMY_BW_SHELTER:
                setupShelterSuggestions();
                break;

            case STATION:
            case DUMMY_STATION:
                setupStationSuggestions();
                break;
        }
    }

    /**
     * Only the first entry equal to nodeName is removed, e.g. ["A","B","A"] with nodeName "A"
     * becomes ["B","A"]. The list must support iterator removal.
     */
    private void removeCurrentNode(List<String> placeNames) {
        Iterator<String> nameIterator = placeNames.iterator();
        while (nameIterator.hasNext()) {
            String name = nameIterator.next();
            if (nodeName.equals(name)) {
                nameIterator.remove();
                break;
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        String from = getString(R.string.from);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.set_destination));
        getSupportActionBar().setSubtitle(from + " " + nodeName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupAlarmCheckBox() {
        alarmCheckBox = (CheckBox) findViewById(R.id.chkDestinationAlarm);
        // Defaults to checked when the preference has never been saved.
        boolean destinationAlarmState = preferences.getBoolean("destination_alarm", true);
        alarmCheckBox.setChecked(destinationAlarmState);
    }

    private void setupShelterSuggestions() {
        BuswayDataManager manager = BuswayDataManager.getInstance();
        RouteFinder routeFinder = manager.getRouteFinder();

        // The stop names are copied into a new ArrayList, so removing the current node does not
        // alter the RouteFinder's own collection.
        ArrayList<String> stopNames = new ArrayList<>(routeFinder.getStopNames());
        removeCurrentNode(stopNames);

        ArrayAdapter<String> shelterArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_item_text, stopNames);
        destinationInput.setAdapter(shelterArrayAdapter);
        // A threshold of 1 shows suggestions from the first typed character.
        destinationInput.setThreshold(1);
    }

    private void setupStationSuggestions() {
        DatabaseManager manager = DatabaseManager.getInstance(this);

        // The DAO's list is modified in place by removeCurrentNode, so the returned list must
        // allow removal.
        List<String> stationNames = manager.getGeofenceDao().getFilteredNames();
        removeCurrentNode(stationNames);

        ArrayAdapter<String> stationArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_item_text, stationNames);
        destinationInput.setAdapter(stationArrayAdapter);
        destinationInput.setThreshold(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200, the shelter browser launched from onClick, is handled; other
        // results are ignored.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    String selectedPlaceName;
                    // The extra key depends on the node type: "shelter" for busway types and
                    // "station_name" for station types. Any other type returns without changing
                    // the input.
                    switch (type) {
                        case SHELTER:
                        case HALF_SHELTER:
                        case BW_TERMINAL:
                        case CENTRAL_TERMINAL:
                        case DUMMY_BW_SHELTER:
                            selectedPlaceName = data.getStringExtra("shelter");
                            Log.d("SetDestinationActivity", "Selected shelter: " + selectedPlaceName);
                            break;
                        case STATION:
                        case DUMMY_STATION:
                            selectedPlaceName = data.getStringExtra("station_name");
                            Log.d("SetDestinationActivity", "Selected station: " + selectedPlaceName);
                            break;
                        default:
                            return;
                    }
                    destinationInput.setText(selectedPlaceName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Browsing launches only for shelter-like types; for station types the button does
        // nothing.
        if (view.getId() == R.id.btnBrowseTravelDest) {

            switch (type) {
                case SHELTER:
                case HALF_SHELTER:
                case BW_TERMINAL:
                case CENTRAL_TERMINAL:
                case DUMMY_BW_SHELTER:
                    startActivityForResult(new Intent(this, SelectShelterActivity.class), 200);
                    break;
            }

        } else if (view.getId() == R.id.btnFinishTravelDest) {

            String destinationName = destinationInput.getText().toString().trim();
            // Input that is empty after trimming shows a toast and keeps the activity open, so no
            // result is set.
            if (!"".equals(destinationName)) {

                boolean tempAlarmState = alarmCheckBox.isChecked();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("selected_node_name", destinationName);
                setResult(RESULT_OK, resultIntent);
                // commit writes the preference synchronously, so the alarm choice is stored before
                // finish closes the activity.
                preferences.edit().putBoolean("destination_alarm", tempAlarmState).commit();

                finish();
            } else {
                Toast.makeText(this, "Destination cannot be empty!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
