/*
 * Reads the installed package's versionName through the package manager and shows it in an alert
 * titled with the app name, formatted by version_format; OK has no listener and only closes the
 * dialog.
 */
package net.pelnonor.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import net.quamevel.transroute.R;

/**
 * Shows the app's name and its version name from the package manager.
 */
public class VersionDialog extends DialogFragment {

    public static VersionDialog newInstance() {
        return new VersionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String version;
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the dialog still opens and shows "?" as the version.
            version = "?";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version_format, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
