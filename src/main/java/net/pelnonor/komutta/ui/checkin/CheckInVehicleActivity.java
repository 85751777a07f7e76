/*
 * Shows the vehicle check-in layout under a toolbar with an up arrow and no title subtitle. Its
 * onClick handler opens TravelMapActivity when the clicked view has the id btnCTV and does nothing
 * for any other view. onCreate only sets the layout and the toolbar and attaches no click listener
 * itself.
 */
package net.pelnonor.komutta.ui.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.quamevel.transroute.R;

public class CheckInVehicleActivity extends AppCompatActivity implements View.OnClickListener {

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.checkin));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    //region implements View.OnClickListener
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.btnCTV == id) {
            startActivity(new Intent(this, TravelMapActivity.class));
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_vehicle);

        setupToolbar();
    }
}
