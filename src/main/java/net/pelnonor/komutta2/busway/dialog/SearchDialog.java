/*
 * A dialog fragment that asks for a start and a destination shelter in two autocomplete fields.
 * newInstance puts the title and start text into the arguments and attaches a FeederSource.
 * onCreateDialog builds the view and observes that source's live list. Each emission fills both
 * fields' suggestions and the shelterNames list that validation checks against. The OK button is
 * rewired once the dialog is shown, so pressing it runs validateInput. Only valid input dismisses
 * the dialog and reaches listener.onSearch. The two pick buttons forward straight to the listener,
 * so setListener must be called before any of these clicks do anything.
 */
package net.pelnonor.komutta2.busway.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.busway.feeder.FeederSource;

public class SearchDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
    private SearchListener listener;
    /**
     * Read once in onCreateDialog; assigning a source after the dialog is built does not attach
     * it.
     */
    private FeederSource dataSource;
    private AutoCompleteTextView startField;
    private AutoCompleteTextView destinationField;
    /**
     * Null until the first non-null emission from the data source, and validateInput rejects every
     * search while it is null.
     */
    private List<String> shelterNames;

    /**
     * onPickStart and onPickDestination come from the two image buttons; onSearch is called only
     * after both names pass validation.
     */
    public interface SearchListener {
        void onPickStart();

        void onSearch(String start, String destination);

        void onPickDestination();
    }

    public static SearchDialog newInstance(String title, FeederSource dataSource, String start) {
        SearchDialog dialog = new SearchDialog();
        Bundle args = new Bundle();
        args.putString("net.pelnonor.komutta.busway.dialog.ARG_TITLE", title);
        // The title and start keys use different package prefixes. onCreateDialog() reads them with the same
        // literal strings, so renaming one means changing both places.
        args.putString("net.pelnonor.komutta2.busway.dialog.ARG_START", start);
        dialog.setArguments(args);
        dialog.setDataSource(dataSource);
        return dialog;
    }

    /**
     * Validates two EditText fields (source and destination)
     *
     * @param start       content of source
     * @param destination content of destination
     * @return true if valid;false otherwise
     */
    private boolean validateInput(String start, String destination) {
        // All problems go into one toast message. For example, an empty start plus an unknown
        // destination "X" gives two lines: the start prompt, then "X" followed by the not_exist
        // text.
        StringBuilder errorMsg = new StringBuilder();
        boolean isValid = true;
        // While the list has not arrived, the field contents are not checked at all, so this
        // single message is the whole toast.
        if (shelterNames == null) {
            errorMsg.append("Shelter list is not populated!");
            isValid = false;
        } else {
            if ("".equals(start)) {
                errorMsg.append("Please input shelter name in ").append(getText(R.string.start)).append(" field.\n");
                isValid = false;
            } else if (!shelterNames.contains(start)) {
                errorMsg.append("\"").append(start).append("\" ").append(getString(R.string.not_exist)).append("\n");
                isValid = false;
            }
            // Both texts come from getText().toString() in onClick, so neither is null here.
            if (destination.equals("")) {
                errorMsg.append("Please input shelter name in ").append(getText(R.string.to)).append(" field.\n");
                isValid = false;
            } else if (!shelterNames.contains(destination)) {
                errorMsg.append("\"").append(destination).append("\" ").append(getString(R.string.not_exist));
                isValid = false;
            }
        }
        if (!isValid) {
            Toast.makeText(getContext(),
                    errorMsg.toString(), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    @TargetApi(3)
    private void hideKeyboard() {
        FragmentActivity activity = getActivity();
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getDialog().getCurrentFocus();
        // With nothing focused there is no window token to pass, and the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was opened with SHOW_FORCED stays visible.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must be called before onCreateDialog runs; newInstance does this.
     */
    public void setDataSource(FeederSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * This is ignored until onCreateDialog() has created the fields, so calling it earlier has no effect.
     */
    public void setStartText(String startText) {
        if (startField != null) {
            startField.setText(startText);
        }
    }

    /**
     * Like setStartText, this does nothing until onCreateDialog has assigned the field.
     */
    public void setDestinationText(String destinationText) {
        if (destinationField != null) {
            destinationField.setText(destinationText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the arguments were set by newInstance; with no arguments bundle, getString on
        // the next lines fails.
        Bundle args = getArguments();
        final String title = args.getString("net.pelnonor.komutta.busway.dialog.ARG_TITLE");
        String start = args.getString("net.pelnonor.komutta2.busway.dialog.ARG_START");
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because setView below supplies the container.
        View v = inflater.inflate(R.layout.dialog_bw_search, null);
        startField = v.findViewById(R.id.aucStart);
        destinationField = v.findViewById(R.id.aucDestination);
        ImageButton btnPickStart = v.findViewById(R.id.btnPickStart);
        ImageButton btnPickDestination = v.findViewById(R.id.btnPickDestination);
        btnPickStart.setOnClickListener(this);
        btnPickDestination.setOnClickListener(this);

        // Without a data source, shelterNames stays null and every OK press shows the
        // not-populated message.
        if (dataSource != null) {
            // The observer is tied to this fragment's lifecycle, so LiveData delivers updates only
            // while the fragment is active and drops the observer when it is destroyed.
            dataSource.getFeedersLive().observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> items) {
                    // A null emission leaves the earlier list and adapters in place.
                    if (items != null) {
                        shelterNames = items;

                        // Each field gets its own adapter because an ArrayAdapter filters its own
                        // contents; a shared one would let typing in one field filter the other's
                        // suggestions.
                        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
                        startField.setAdapter(sourceAdapter);
                        // A threshold of 1 shows suggestions from the first typed character.
                        startField.setThreshold(1);
                        startField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                hideKeyboard();
                            }
                        });

                        ArrayAdapter<String> destAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
                        destinationField.setAdapter(destAdapter);
                        destinationField.setThreshold(1);
                        destinationField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                hideKeyboard();
                            }
                        });
                    }
                }
            });
        }

        // The start field is prefilled only for a non-empty argument; null or "" leaves it as
        // inflated.
        if (start != null && !"".equals(start)) {
            startField.setText(start);
        }
        builder.setView(v);
        // Both buttons are routed to onClick(DialogInterface, int).
        builder.setTitle(title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        final AlertDialog alertDialog = builder.create();
        // AlertDialog buttons exist only once the dialog is shown, so the override is set in
        // onShow. Replacing the positive button's listener removes AlertDialog's automatic close.
        // The dialog then stays open on invalid input and closes only through dismiss() in
        // onClick.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchDialog.this.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a listener nothing is validated and only a log line is written. Invalid
                // input skips both dismiss() and onSearch.
                if (listener != null) {
                    String start = startField.getText().toString();
                    String destination = destinationField.getText().toString();
                    if (validateInput(start, destination)) {
                        // dismiss() runs before the callback, so onSearch is called while the
                        // dialog is already being removed.
                        dismiss();
                        listener.onSearch(start, destination);
                    }
                } else {
                    Log.e("BWSearchDialog", "Listener is not set!");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel works whether or not a listener is set.
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("BWSearchDialog", "onClick: ");
        if (listener == null) {
            Log.e("BWSearchDialog", "onClick: Listener is not set!");
            return;
        }
        // Only the two image buttons registered in onCreateDialog use this listener; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.btnPickStart:
                listener.onPickStart();
                break;
            case R.id.btnPickDestination:
                listener.onPickDestination();
                break;
            default:
                break;
        }

    }
}
