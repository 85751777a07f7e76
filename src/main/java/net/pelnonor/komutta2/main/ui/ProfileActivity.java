/*
 * Shows the signed-in user's picture and display name next to three counters (total, consumed,
 * remains) that a view model loads. onCreate binds every view and obtains the view model before
 * loadProfile runs, because loadProfile and its observer use those fields. The progress bar
 * appears when loading starts and is hidden only when the observed resource reaches SUCCESS or
 * ERROR. The toolbar's up button starts MainMenu through ActivityUtil.startFreshActivity.
 */
package net.pelnonor.komutta2.main.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta.helper.ProfileImageLoader;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.util.SnackbarUtil;
import net.pelnonor.komutta2.main.ui.viewmodel.ProfileActivityViewModel;

public class ProfileActivity extends AppCompatActivity {
    private CoordinatorLayout coordinatorLayout;
    private ImageView profileImage;
    private TextView totalText;
    private TextView consumedText;
    private TextView remainsText;
    private TextView nameText;
    private ProgressBar progressBar;
    private ProfileActivityViewModel viewModel;

    /**
     * Called only from the SUCCESS branch, and reads resource.data directly; each value becomes
     * text through String.valueOf, so a total of 12 is shown as "12".
     */
    private void showSuccess(Resource<DupoResp> resource) {
        totalText.setText(String.valueOf(resource.data.getTotal()));
        consumedText.setText(String.valueOf(resource.data.getConsumed()));
        remainsText.setText(String.valueOf(resource.data.getRemains()));
    }

    /**
     * The resource's message is shown in a snackbar anchored to the coordinator layout, with the
     * platform "OK" string as its action label.
     */
    private void showError(Resource<DupoResp> resource) {
        SnackbarUtil.showSnackbar(coordinatorLayout,
                resource.message,
                getString(android.R.string.ok));
    }

    /**
     * Installing the toolbar first is what makes getSupportActionBar return a bar here; home-as-up
     * adds the arrow that onOptionsItemSelected receives as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void loadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        // Name and picture come from the Firebase current user, not from the view model; with no
        // signed-in user they are left unset while the counters still load.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            ProfileImageLoader.loadProfilePicture(this, user, profileImage);
            nameText.setText(user.getDisplayName());
        }

        // The observer is tied to this activity's lifecycle; statuses other than SUCCESS and ERROR
        // fall through the switch and keep the progress bar visible.
        viewModel.loadDupo().observe(this, new Observer<Resource<DupoResp>>() {
            @Override
            public void onChanged(Resource<DupoResp> resource) {
                switch (resource.status) {
                    case SUCCESS:
                        progressBar.setVisibility(View.GONE);
                        showSuccess(resource);
                        break;
                    case ERROR:
                        progressBar.setVisibility(View.GONE);
                        showError(resource);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cdtLayout);
        profileImage = (ImageView) findViewById(R.id.imgProfile);
        totalText = (TextView) findViewById(R.id.txtTotal);
        consumedText = (TextView) findViewById(R.id.txtConsumed);
        remainsText = (TextView) findViewById(R.id.txtRemains);
        nameText = (TextView) findViewById(R.id.txtName);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The view model is scoped to this activity, but onCreate still calls loadDupo on every
        // creation.
        viewModel = ViewModelProviders.of(this).get(ProfileActivityViewModel.class);

        setupToolbar();
        loadProfile();
    }

    /**
     * Every item is reported as handled; only home acts, opening MainMenu afresh instead of
     * finishing this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityUtil.startFreshActivity(ProfileActivity.this,
                        MainMenu.class);
        }
        return true;
    }
}
