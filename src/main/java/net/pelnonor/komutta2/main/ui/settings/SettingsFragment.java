/*
 * Builds the general settings screen with a feedback mail chooser and a My Location checkbox.
 * Turning that checkbox on depends on a Dupo response from the view model. Checking the box does
 * not set it directly: the listener rejects the change and starts loadDupo. On SUCCESS,
 * handleSuccess MD5-hashes the "C:"-prefixed local Dupo code and compares it with the
 * base64-decoded consume code from the server, and only a match checks the box. On ERROR, a
 * snackbar shows the reason. The progress bar and snackbar anchor come from the host activity.
 */
package net.pelnonor.komutta2.main.ui.settings;

import okio.Buffer;
import okio.ByteString;
import okio.HashingSource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.dupo.DupoCode;
import net.pelnonor.komutta2.main.ui.viewmodel.SettingsActivityViewModel;
import net.pelnonor.komutta2.util.SnackbarUtil;

public class SettingsFragment extends PreferenceFragmentCompat {

    private SettingsActivityViewModel settingsViewModel;
    private CheckBoxPreference myLocationPreference;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Expects resource.data to be non-null, since it is read at once.
     */
    private void handleSuccess(Resource<DupoResp> resource) {
        String consumeCode = resource.data.getConsumeCode();
        Log.d("SettingsFragment", "handleSuccess: consumed code: " + consumeCode);
        // okio returns null for input that is not valid base64; that null never equals the hash,
        // so the code counts as unconfirmed.
        ByteString decodedHash = ByteString.decodeBase64(consumeCode);
        DupoCode dupoCode = new DupoCode();

        // Hash the prefixed Dupo code and compare it with the consumed code
        Buffer buff = new Buffer();
        Buffer data = new Buffer();
        // The hash is taken as bytes are read through the source, not when they are written to
        // buff, so the read below is required. Without it, hash() would digest empty input.
        HashingSource hashSource = HashingSource.md5(buff);
        buff.writeUtf8(prefixKey(dupoCode.getCode()));
        try {
            // Long.MAX_VALUE lets a single call move all buffered bytes into data.
            hashSource.read(data, Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean isLocation= hashSource.hash().equals(decodedHash);
        Log.d("SettingsFragment", "handleSuccess: isLocation " +isLocation);
        // A match with no preference does nothing. setChecked does not go through the change
        // listener, so it starts no new Dupo request.
        if (isLocation && myLocationPreference != null) {
            myLocationPreference.setChecked(true);
            Integer consumed = resource.data.getConsumed();
            Integer remains = resource.data.getRemains();

            // The thank-you message appears only when points were actually consumed; a count of 0
            // checks the box silently.
            if (consumed > 0) {
                String msg = "Thank you. We have consume your "+ consumed + " Dupo point so you can enjoy this feature. You have " +
                        remains + " Dupo points remaining";
                SnackbarUtil.showSnackbarWithMaxLines(coordinatorLayout, msg, getString(android.R.string.ok), 4);
            }
        } else if (!isLocation) {
            SnackbarUtil.showSnackbar(coordinatorLayout, "The Dupo point could not be confirmed, My Location stays off",
                    getString(android.R.string.ok));
        }
    }


    /**
     * Sends nothing itself; it attaches a chooser intent to the feedback preference so that
     * tapping it opens a mail app. The subject is "[Komutta] ", then the version name, a space and
     * the feedback string. If the package lookup fails, only the prefix remains.
     */
    private void sendFeedbackEmail() {
        Context context = getActivity().getApplicationContext();
        Preference feedbackPreference = getPreferenceScreen().findPreference(getString(R.string.key_feedback));
        String[] recipients = {"support@feedback.example"};

        StringBuilder sb = new StringBuilder("[Komutta] ");
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = null;
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            sb.append(info.versionName);
            sb.append(" ");
            sb.append(getResources().getString(R.string.feedback));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());

        feedbackPreference.setIntent(Intent.createChooser(intent, "Send Mail"));
    }


    private void setupLocationPreference() {
        /**
         * setup location stuffs
         *
         */
        myLocationPreference = (CheckBoxPreference) findPreference(getString(R.string.key_my_location));

        // Unchecking returns true, so the box clears at once. Checking returns false, so the box
        // stays unchecked until handleSuccess confirms the code. Values that are not Boolean are
        // also rejected.
        myLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                if (value instanceof Boolean) {
                    if (!(Boolean)value) {
                        Log.d("SettingsFragment", "onPreferenceChange: My location unchecked");
                        return true;
                    } else {
                        Log.d("SettingsFragment", "onPreferenceChange: My location checked");
                        observeDupoResult();
                    }
                }

                return false;
            }
        });
    }

    /**
     * The progress bar stays visible until a SUCCESS or ERROR arrives; any other status leaves it
     * shown. The observer is bound to the fragment lifecycle.
     */
    private void observeDupoResult() {
        Log.d("SettingsFragment", "onCreatePreferences: pbSettings:  " + progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        settingsViewModel.loadDupo().observe(this, new Observer<Resource<DupoResp>>() {
            @Override
            public void onChanged(Resource<DupoResp> resource) {
                switch (resource.status) {
                    case SUCCESS:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        SettingsFragment.this.handleSuccess(resource);
                        break;
                    case ERROR:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        SettingsFragment.this.handleError(resource);
                }
            }
        });
    }

    private void handleError(Resource<DupoResp> resource) {
        // The server's end of data means the user has no point left to spend.
        String why = "End reached".equals(resource.message) ? getString(R.string.no_dupo_point) : resource.message;
        SnackbarUtil.showSnackbar(coordinatorLayout, why, getString(android.R.string.ok));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be loaded first, because both setup methods look up preferences by key.
        // The host activity views may be null, which is why progressBar is null-checked.
        addPreferencesFromResource(R.xml.general_preferences);
        settingsViewModel = ViewModelProviders.of(getActivity()).get(SettingsActivityViewModel.class);
        progressBar = (ProgressBar)getActivity().findViewById(R.id.pbSettings);
        coordinatorLayout = (CoordinatorLayout)getActivity().findViewById(R.id.cdtLayout);
        sendFeedbackEmail();

        setupLocationPreference();
    }

    /**
     * Example: "abc" becomes "C:abc", and that string is the one hashed in handleSuccess.
     */
    public String prefixKey(String key) {
        /**
         * Key starts with 'C:'
         */
        return "C:" + key;
    }
}
