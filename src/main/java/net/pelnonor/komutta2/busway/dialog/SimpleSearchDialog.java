/*
 * A dialog fragment that shows start and destination as two text views, each of which acts as a
 * pick button. Tapping a view asks the listener to choose a place, and the listener writes the
 * choice back through setStartText or setDestinationText. newInstance stores the title and start
 * text in the arguments, and onCreateDialog builds the view and prefills the start. OK passes both
 * texts to onSearch only when neither is empty. Unlike SearchDialog, nothing is checked against a
 * shelter list and no message is shown.
 */
package net.pelnonor.komutta2.busway.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quamevel.transroute.R;

public class SimpleSearchDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Must be set before any tap or OK press has an effect; otherwise each click only logs an
     * error.
     */
    private SimpleSearchListener listener;
    private TextView startView;
    private TextView destinationView;

    public interface SimpleSearchListener {
        void onPickStart();

        void onSearch(String start, String destination);

        void onPickDestination();
    }

    public static SimpleSearchDialog newInstance(String title, String start) {
        SimpleSearchDialog dialog = new SimpleSearchDialog();
        Bundle args = new Bundle();
        args.putString("net.pelnonor.komutta2.busway.dialog.ARG_TITLE", title);
        args.putString("net.pelnonor.komutta2.busway.dialog.ARG_START", start);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Validates the start and destination fields
     *
     * @param start       content of source
     * @param destination content of destination
     * @return true if valid;false otherwise
     */
    private boolean isValid(String start, String destination) {
        // Only empty strings are rejected; for example start "A" with destination "" gives false.
        // The texts come from getText().toString(), so null never reaches here.
        return !("".equals(start) || "".equals(destination));
    }

    public void setListener(SimpleSearchListener listener) {
        this.listener = listener;
    }

    /**
     * This is ignored until onCreateDialog() has created the views.
     */
    public void setStartText(String startText) {
        // Lets the host show the place it picked after onPickStart, but only once the view exists.
        if (startView != null) {
            startView.setText(startText);
        }
    }

    public void setDestinationText(String destinationText) {
        if (destinationView != null) {
            destinationView.setText(destinationText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Uses the same key strings that newInstance writes, so changing one means changing both.
        final String title = args.getString("net.pelnonor.komutta2.busway.dialog.ARG_TITLE");
        String start = args.getString("net.pelnonor.komutta2.busway.dialog.ARG_START");
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_bw_search2, null);
        startView = v.findViewById(R.id.txtStart);
        destinationView = v.findViewById(R.id.txtDestination);
        // The text views themselves take the pick taps; there are no separate buttons.
        startView.setOnClickListener(this);
        destinationView.setOnClickListener(this);
        if (start != null && !"".equals(start)) {
            // Goes through setStartText, which works here because startView was assigned just
            // above.
            setStartText(start);
        }
        builder.setView(v);
        builder.setTitle(title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        // There is no onShow override, so the OK button keeps AlertDialog's default handling. That
        // handling closes the dialog after onClick returns, whether or not onSearch ran.
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // onSearch runs only when both texts are non-empty. Otherwise nothing happens and
                // no message is shown. Unlike SearchDialog, dismiss() is not called here.
                if (listener != null) {
                    String start = startView.getText().toString();
                    String destination = destinationView.getText().toString();
                    if (isValid(start, destination)) {
                        listener.onSearch(start, destination);
                    }
                } else {
                    Log.e("BWSearchDialog2", "Listener is not set!");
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
        Log.d("BWSearchDialog2", "onClick: ");
        if (listener == null) {
            Log.e("BWSearchDialog2", "onClick: Listener is not set!");
            return;
        }
        // Ids other than the two text views registered in onCreateDialog are ignored.
        switch (v.getId()) {
            case R.id.txtStart:
                listener.onPickStart();
                break;
            case R.id.txtDestination:
                listener.onPickDestination();
                break;
            default:
                break;
        }

    }
}
