/*
 * Shows a static information screen about the bus service: four text views are filled from string
 * resources, a toolbar with an up button is set up, and an ad banner is loaded. Pressing up does
 * not simply pop this screen; it restarts the main menu through ActivityUtil.
 */
package net.pelnonor.komutta.ui.angkot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.util.AdsManager;

public class AngkotInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        initToolbar();

        TextView textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        textViewDesc.setText(getString(R.string.info_angkot_description));

        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewInfo.setText(getString(R.string.info_angkot_detail));

        TextView textViewFare = (TextView) findViewById(R.id.textViewFare);
        textViewFare.setText(getString(R.string.info_angkot_fares));

        TextView lblLastUpdate = (TextView) findViewById(R.id.lblLastUpdate);
        lblLastUpdate.setText(getString(R.string.angkot_last_update));

        final AdView adView = (AdView) findViewById(R.id.adView);
        AdsManager.INSTANCE.initAds(adView);
    }

    /**
     * setSupportActionBar must run before the getSupportActionBar calls below, since they
     * configure the action bar that this toolbar now provides.
     */
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.bus));
        getSupportActionBar().setSubtitle(getString(R.string.info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled, and it opens the main menu fresh instead of finishing this
        // activity. Every item, handled or not, is reported as consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }

        return true;
    }
}
