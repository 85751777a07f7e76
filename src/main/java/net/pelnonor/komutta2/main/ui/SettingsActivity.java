/*
 * Hosts SettingsFragment inside the settings_content container, below a toolbar that has an up
 * button. The up button starts MainMenu afresh through ActivityUtil.startFreshActivity.
 */
package net.pelnonor.komutta2.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta2.main.ui.settings.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        // Display the fragment as the main content.
        SettingsFragment fragment = new SettingsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // passing the arguments
        Bundle args = new Bundle();
        // The fragment receives an empty argument Bundle.
        fragment.setArguments(args);

        // Using replace keeps a single fragment in the container; after recreation it swaps any
        // restored fragment for this new instance.
        fragmentManager.beginTransaction()
                .replace(R.id.settings_content, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only home acts, opening MainMenu instead of popping
        // this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(SettingsActivity.this,
                        MainMenu.class);
        }
        return true;
    }
}
