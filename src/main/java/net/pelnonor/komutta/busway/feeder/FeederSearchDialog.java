/*
 * Lets the user pick a feeder stop name from an autocomplete list inside an AlertDialog and hands
 * the entered text to a SearchListener on OK. newInstance stores the title under an arguments key
 * and attaches the FeederSource directly to the instance. setListener must be called before OK is
 * pressed, or the press only logs an error. When the dialog is created, the source's name list is
 * fetched once and wrapped in an ArrayAdapter; choosing an item only closes the keyboard.
 */
package net.pelnonor.komutta.busway.feeder;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

import net.quamevel.transroute.R;

public class FeederSearchDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    public interface SearchListener {

        void onSearch(String result);
    }

    private SearchListener listener;
    private AutoCompleteTextView searchView;
    private FeederSource feederSource;
    private List<String> feederNames;

    public FeederSearchDialog() { }


    /**
     * Asks the InputMethodManager to hide the keyboard for the dialog's focused view, and skips
     * the call when no view holds focus.
     */
    @TargetApi(3)
    private void hideKeyboard() {
        final FragmentActivity activity = getActivity();
        final View view = getDialog().getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Only the title travels in the Bundle; the source lives in a field and is read later in
     * onCreateDialog.
     */
    public static FeederSearchDialog newInstance(String title, FeederSource source) {
        final FeederSearchDialog dlg = new FeederSearchDialog();
        final Bundle args = new Bundle();
        args.putString("net.pelnonor.komutta.ui.busway.feeder.ARG_TITLE", title);
        dlg.setArguments(args);
        dlg.setFeederSource(source);
        return dlg;
    }


    public void setListener(SearchListener l) {
        listener = l;
    }


    public void setFeederSource(FeederSource source) {
        feederSource = source;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = getArguments();
        // Reads back the key newInstance wrote; a different key would leave the dialog untitled.
        final String title = args.getString("net.pelnonor.komutta.ui.busway.feeder.ARG_TITLE");

        final FragmentActivity cxt = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(cxt);

        // Load and add custom layout
        final View v = cxt.getLayoutInflater().inflate(
                R.layout.dialog_bw_feeder_search, null);
        searchView = v.findViewById(R.id.aucSearch);
        // A missing source or a null list leaves the field without suggestions, but the dialog is
        // still built.
        if ( feederSource != null ) {
            feederNames = feederSource.getFeeders();
            if (feederNames != null) {
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(cxt,
                        android.R.layout.simple_list_item_1, feederNames);
                searchView.setAdapter(adapter);
                // Suggestions appear from the first typed character on.
                searchView.setThreshold(1);
                searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                        hideKeyboard();
                    }
                });
            }
        }
        builder.setView(v);

        // Add action buttons
        builder.setTitle(title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }


    // Triggered when a dialog button is clicked.
    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch ( id ) {
            case AlertDialog.BUTTON_POSITIVE:
                if ( listener != null ) {
                    // Sends the raw field text, empty or not, without checking it against the
                    // loaded names.
                    final String searchString = searchView.getText().toString();
                    listener.onSearch(searchString);
                } else {
                    Log.e("BWFeederSearchDialog", "Listener is not set!");
                }
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                // Cancel dismisses the dialog and never calls the listener.
                dismiss();
                break;
            default:
                break;
        }
    }

}
