/*
 * Shows an AlertDialog with an autocomplete text field whose suggestions come from a RouteSource,
 * and reports the typed text to a SearchListener when OK is pressed. The caller builds it with
 * newInstance, then sets the route type, search type, hint and listener before the dialog is
 * created, because onCreateDialog reads the repository, search type and route type only once. The
 * search type decides whether suggestions come from the number query or the location query, and it
 * is passed back unchanged with the text.
 */
package net.pelnonor.komutta2.angkot.ui2;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.dialog.angkot.RouteSource;
import net.pelnonor.komutta.model.enums.RNType;
import net.pelnonor.komutta.util.KeyboardUtil;

public class AngkotSearchDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private AutoCompleteTextView searchInput;
    private SearchListener listener;
    private RNType routeType;
    private SearchType searchType;

    private RouteSource repository;
    private String hint;

    /**
     * Only the title goes into the fragment arguments; the repository is kept in a plain field.
     */
    public static AngkotSearchDialog newInstance(String title, RouteSource repository) {
        AngkotSearchDialog dialog = new AngkotSearchDialog();
        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        dialog.setRepository(repository);

        return dialog;
    }

    public enum SearchType {
        BY_NUMBER, BY_LOCATION
    }

    public interface SearchListener {
        void onSearch(String term, SearchType searchType);
    }

    public void setRepository(RouteSource repo) {
        this.repository = repo;
    }

    public void setRouteType(RNType type) {
        this.routeType = type;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setSearchType(SearchType type) {
        this.searchType = type;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    private static final String ARG_TITLE = "net.pelnonor.komutta2.angkot.dialog.RoomAngkotSearchDialog.ARG_TITLE";

    /**
     * A null list is ignored. Each delivered list replaces the adapter, and a threshold of 1 makes
     * suggestions show after the first typed character. The hint is set here, so it appears only
     * once a list has arrived.
     */
    private void populateSuggestions(List<String> items) {
        if (items != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);

            searchInput.setAdapter(adapter);
            searchInput.setThreshold(1);
            searchInput.setHint(hint);
            searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // hide soft keyboard after selected
                    KeyboardUtil.hideKeyboard(getActivity());
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater ltf = activity.getLayoutInflater();
        View view = ltf.inflate(R.layout.dialog_angkot_search, null);

        searchInput = view.findViewById(R.id.aucSearch);

        // Without a repository no suggestions are loaded, but the dialog still opens. The
        // observers use this fragment as their lifecycle owner, so they stop when it does.
        if (repository != null) {
            switch (searchType) {
                case BY_NUMBER:
                    Log.d("AngkotSearchDialog", "onCreateDialog: Search by number");
                    repository.getRoutesByNumberLive(routeType).observe(this, new Observer<List<String>>() {
                        @Override
                        public void onChanged(List<String> items) {
                            populateSuggestions(items);
                        }
                    });
                    break;
                case BY_LOCATION:
                    Log.d("AngkotSearchDialog", "onCreateDialog: Search by Location");
                    repository.getRoutesByLocationLive(routeType).observe(this, new Observer<List<String>>() {
                        @Override
                        public void onChanged(List<String> searchSettings) {
                            populateSuggestions(searchSettings);
                        }
                    });
                    break;
            }
        }

        builder.setView(view);
        builder.setTitle(title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // OK hands the current text to the listener only when both the listener and the search
        // type are set; otherwise it just logs. Cancel dismisses the dialog explicitly, and any
        // other button does nothing.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null && searchType != null) {
                    listener.onSearch(searchInput.getText().toString(), searchType);
                } else {
                    Log.e("AngkotSearchDialog", "Listener or Search Option is not set!");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }
}
