/*
 * Shows a dialog where the user sets a start and a destination and picks a transport type, then
 * reports the pair to a TripSearchListener. newInstance puts the title and optional start text
 * into the arguments; onCreateDialog inflates the layout, finds the views, fills the spinner and
 * wires the click and selection listeners. Taps on either text field go to the listener so the
 * host can supply a value through setStartText or setDestinationText, and OK passes both texts on
 * only when neither is empty. setListener must be called before the user interacts, or taps and OK
 * only log an error.
 */
package net.pelnonor.komutta2.mytrip.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;

public class TripSearchDialog extends DialogFragment implements DialogInterface.OnClickListener,
        View.OnClickListener {


    /**
     * Bundle keys for the title and the pre-filled start text.
     */
    public static final String ARG_TITLE = "net.pelnonor.komutta2.mytrip.dialog.ARG_TITLE";
    public static final String ARG_START =
            "net.pelnonor.komutta2.mytrip.dialog.ARG_START";
    private TextView startView;
    private TextView destinationView;
    private Spinner typeSpinner;
    private TripSearchListener listener;

    /**
     * The title and current stop travel in the arguments Bundle and are read back from getArguments() when
     * onCreateDialog builds the dialog.
     */
    public static TripSearchDialog newInstance(String title, String currentStopText) {
        TripSearchDialog frag = new TripSearchDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_START, currentStopText);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The list has one entry, so position 0 is always the busway type; typeSpinner must already be
     * found, which is why this runs from onCreateDialog.
     */
    private void populateTypes() {
        List<String> typeList = new ArrayList<>();
        typeList.add(getString(R.string.busway));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout
                .simple_list_item_1, typeList);
        typeSpinner.setAdapter(adapter);
    }

    private void setupSpinnerListener() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its first selection by itself after layout, so without this flag
            // that call would wipe the start text set from the arguments.
            private boolean initialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection after the initial one empties both fields before the type
                // handler runs.
                if (initialSelection) initialSelection = false;
                else clearFields();
                // Position 0 matches the only entry added in populateTypes.
                if (position == 0) {
                    onTypeSelected("Busway");
                }

                Log.d("MyTripSearchDialog", "onItemSelected: destination " + parent
                        .getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });
    }

    private void onTypeSelected(String type) {

    }

    private void clearFields() {
        startView.setText("");
        destinationView.setText("");
    }

    /**
     * Only the empty string counts as missing: ("A", "") gives false, while a field holding a
     * single space counts as filled.
     */
    private boolean hasBothFields(String start, String destination) {
        return !"".equals(start) && !"".equals(destination);
    }

    public void setListener(TripSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Before onCreateDialog the view is null and the text is dropped, not kept for later.
     */
    public void setStartText(String text) {
        if (startView != null) startView.setText(text);
    }

    public void setDestinationText(String text) {
        if (destinationView != null) destinationView.setText(text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the dialog must be built through
        // newInstance.
        String title = args.getString(ARG_TITLE);
        String currentStopText = args.getString(ARG_START);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_trip_search, null);

        startView = (TextView) dialogView.findViewById(R.id.txtStart);
        destinationView = (TextView) dialogView.findViewById(R.id.txtDestination);
        typeSpinner = (Spinner) dialogView.findViewById(R.id.spnType);

        startView.setOnClickListener(this);
        destinationView.setOnClickListener(this);

        populateTypes();
        setupSpinnerListener();

        // A null or empty start leaves the field as the layout defines it.
        if (currentStopText != null && !"".equals(currentStopText))
            setStartText(currentStopText);

        // Set the layout for the dialog
        builder.setView(dialogView);
        builder.setTitle(title)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // AlertDialog closes after OK by itself, so a missing field means the dialog
                // closes without a search.
                if (listener != null) {
                    String start = startView.getText().toString();
                    String destination = destinationView.getText().toString();
                    if (hasBothFields(start, destination))
                        listener.onSearch(start, destination);
                } else {
                    Log.e("MyTripSearchDialog", "Listener is not set!");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("MyTripSearchDialog", "onClick: ");
        if (listener == null) {
            Log.e("MyTripSearchDialog", "onClick: Listener is not set!");
            return;
        }
        // Dispatches on view id; only the two text fields register this listener.
        switch (v.getId()) {
            case R.id.txtStart:
                listener.onStartClicked();
                break;
            case R.id.txtDestination:
                listener.onDestinationClicked();
                break;
        }
    }

    /**
     * Implemented by the host to act on taps on the start and destination fields and on the final
     * pair from OK.
     */
    public interface TripSearchListener {
        void onStartClicked();

        void onSearch(String start, String destination);

        void onDestinationClicked();
    }
}
