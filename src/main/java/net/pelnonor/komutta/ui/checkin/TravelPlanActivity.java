/*
 * Shows a trip's origin and destination from the intent extras, with a switch that turns an
 * arrival alarm for the destination on or off. The switch starts checked when the history table
 * has an ARRIVE row for the destination with a non-empty extra. Toggling it writes ALARM or an
 * empty string into that row's extra.
 */
package net.pelnonor.komutta.ui.checkin;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.geofence.db.GeofenceDao;
import net.pelnonor.komutta.model.enums.CIType;
import net.pelnonor.komutta.model.enums.GeoExtra;

public class TravelPlanActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView originText;
    private TextView destText;
    private GeofenceDao travelDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_plan);

        setupToolbar();

        // The history DAO, typed as the geofence DAO, reads and writes the ARRIVE rows.
        travelDao = DatabaseManager.getInstance(this).getHistoryDao();

        // wire up controls
        originText = (TextView) findViewById(R.id.txtTravelOrigin);
        destText = (TextView) findViewById(R.id.txtTravelDest);

        setupAlarmSwitch();
        showTravelInfo();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(getString(R.string.travel_plan));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupAlarmSwitch() {
        String dest = getIntent().getStringExtra("travel_dest");
        SwitchCompat slideButton = (SwitchCompat) findViewById(R.id.swtAlarmDest);

        // check if checkin alarm for this location exists
        Cursor alarmCursor = travelDao.queryByNameAndType(dest, CIType.ARRIVE.getValue());
        // A null or empty cursor leaves the switch unchecked, meaning no alarm.
        if (alarmCursor != null) {
            if (alarmCursor.moveToFirst()) {
                String extra = travelDao.fromCursor(alarmCursor).getExtra();
                // An empty extra means no alarm, matching what onCheckedChanged writes when the
                // switch is turned off.
                if (!"".equals(extra)) {
                    slideButton.setChecked(true);
                }
            }
            // Closed on every non-null path, whether or not a row was found.
            alarmCursor.close();
        }

        // The listener is attached after setChecked, so restoring the saved state does not write
        // back to the database.
        slideButton.setOnCheckedChangeListener(this);
    }

    private void showTravelInfo() {
        String origin = getIntent().getStringExtra("travel_origin");
        String destination = getIntent().getStringExtra("travel_dest");

        originText.setText(origin);
        destText.setText(destination);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int vid = buttonView.getId();

        switch (vid) {
            case R.id.swtAlarmDest:
                Log.i("TravelPlanActivity", "" + isChecked);
                // if subscribed, set the alarm extra, otherwise clear it
                if (isChecked) {
                    // The key is the trimmed label text, which came from the travel_dest extra
                    // used in the query above.
                    travelDao.updateExtra(destText.getText().toString().trim(), CIType.ARRIVE.getValue(), GeoExtra.ALARM.name());
                } else {
                    travelDao.updateExtra(destText.getText().toString().trim(), CIType.ARRIVE.getValue(), "");
                }
                break;
        }
    }
}
