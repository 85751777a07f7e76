/*
 * Builds an alert dialog around one auto-complete text field, with the title and hint read back
 * from the arguments bundle that newInstance fills. The suggestion list lives in a field and is
 * bound to the field's adapter whenever the view exists, so setSuggestions can run before or after
 * onCreateDialog. Both buttons call onClick, and only OK with a listener set passes the trimmed,
 * non-empty text on.
 */
package net.pelnonor.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;

/**
 * One search box with suggestions (node names) under a title; OK hands the typed or picked text
 * to the listener. Suggestions may be set before or after the dialog is shown.
 */
public class SearchDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_TITLE = "net.pelnonor.common.dialog.SearchDialog.ARG_TITLE";
    private static final String ARG_HINT = "net.pelnonor.common.dialog.SearchDialog.ARG_HINT";

    /**
     * Starts empty, so the setSuggestions call in onCreateDialog always has a list to bind.
     */
    private List<String> suggestions = new ArrayList<>();
    private SearchListener listener;
    private AutoCompleteTextView searchInput;

    public interface SearchListener {
        void onQuerySubmitted(String text);
    }

    public static SearchDialog newInstance(String title, String hint) {
        SearchDialog dialog = new SearchDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HINT, hint);
        dialog.setArguments(args);
        return dialog;
    }

    public void setSuggestions(List<String> suggestions) {
        // A null list becomes an empty one, so the adapter never gets null.
        this.suggestions = suggestions == null ? new ArrayList<String>() : suggestions;
        // Before onCreateDialog the field is null and the list is only stored; onCreateDialog
        // binds it later.
        if (searchInput != null) {
            searchInput.setAdapter(new ArrayAdapter<String>(searchInput.getContext(),
                    android.R.layout.simple_list_item_1, this.suggestions));
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_search, null);
        searchInput = (AutoCompleteTextView) view.findViewById(R.id.aucSearch);
        searchInput.setHint(getArguments().getString(ARG_HINT));
        // Suggestions drop down after a single typed character.
        searchInput.setThreshold(1);
        // Binds whatever list was set before the view existed.
        setSuggestions(suggestions);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel also lands here and does nothing beyond the dialog's own dismiss.
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            String text = searchInput.getText().toString().trim();
            // Whitespace-only input such as "  " trims to nothing and is not submitted.
            if (!"".equals(text)) {
                listener.onQuerySubmitted(text);
            }
        }
    }
}
