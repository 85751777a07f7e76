/*
 * Hosts a settings screen: onCreate sets up the toolbar with an up arrow, then places a
 * PreferenceFragment built from R.xml.checkin_preferences into the content container. Tapping the
 * up arrow finishes the activity.
 */
package net.pelnonor.komutta.ui.checkin;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.quamevel.transroute.R;

/**
 * The check-in settings: how often the location (and so the nearby nodes and geofences) is
 * refreshed, the "geofence_refresh" preference ("0", "1" or "2") that LocationRequestHelper reads.
 */
public class CheckInSettingsActivity extends AppCompatActivity {

    public static class CheckInPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences and their keys come entirely from the XML resource; the fragment
            // adds no behaviour of its own.
            addPreferencesFromResource(R.xml.checkin_preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setSubtitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation: after a rotation the fragment manager restores the existing
        // fragment, and replacing it again would throw away the restored one's state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.checkin_settings_content, new CheckInPreferenceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing simply pops back to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
