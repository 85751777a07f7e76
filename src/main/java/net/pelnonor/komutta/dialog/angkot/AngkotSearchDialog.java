/*
 * Shows a dialog with one auto-complete text field whose suggestions come from a RouteSource, and
 * hands the typed text to a SearchListener when OK is pressed. newInstance stores the title in the
 * arguments and the source in a field. setSearchOption, setRouteType, setHint and setListener must
 * also be called before the dialog is built, because onCreateDialog uses them to choose and load
 * the suggestions. The fragment itself handles clicks on both buttons.
 */
package net.pelnonor.komutta.dialog.angkot;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.enums.RNType;

public class AngkotSearchDialog extends DialogFragment implements DialogInterface.OnClickListener {

  private static final String ARG_TITLE = "net.pelnonor.common.ui.fragment.AngkotSearchFragment.ARG_TITLE";

  private SearchOption searchOption;
  private AutoCompleteTextView searchInput;
  private SearchListener listener;
  private RouteSource source;
  private RNType routeType;
  private String hint;

  public AngkotSearchDialog() {
  }

  public static AngkotSearchDialog newInstance(String title, RouteSource source) {
    AngkotSearchDialog dialog = new AngkotSearchDialog();

    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    dialog.setArguments(args);
    // The source is kept in a field, not in the arguments Bundle.
    dialog.setSource(source);
    return dialog;
  }

  /**
   * Hides the soft keyboard
   */
  @TargetApi(Build.VERSION_CODES.CUPCAKE)
  private void hideKeyboard() {
    // Needs searchInput, which onCreateDialog sets, because its window token selects the window
    // whose keyboard is hidden.
    FragmentActivity activity = getActivity();
    InputMethodManager inputManager = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public void setListener(SearchListener listener) {
    this.listener = listener;
  }

  public void setSearchOption(SearchOption searchOption) {
    this.searchOption = searchOption;
  }

  public void setSource(RouteSource source) {
    this.source = source;
  }

  public void setRouteType(RNType type) {
    this.routeType = type;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString(ARG_TITLE);
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    // Stays null when no source is set or when searchOption matches neither case, and then no
    // adapter is attached.
    List<String> strings = null;

    View view = inflater.inflate(R.layout.dialog_angkot_search, null);
    searchInput = (AutoCompleteTextView) view.findViewById(R.id.aucSearch);

    // Without a source the field is still shown, but it gets no adapter, hint or item listener.
    if (source != null) {
      switch (searchOption) {
        case BY_NUMBER:
          Log.d("AngkotSearchDialog", "onCreateDialog: Search by number");
          // routeType is passed to the source as is, and it is null if setRouteType was never
          // called.
          strings = source.getRoutesByNumber(routeType);
          break;

        case BY_LOCATION:
          Log.d("AngkotSearchDialog", "onCreateDialog: Search by Location");
          strings = source.getRoutesByLocation(routeType);
          break;
      }

      if (strings != null) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
            android.R.layout.simple_list_item_1, strings);
        searchInput.setAdapter(adapter);
        // A threshold of 1 shows suggestions from the first typed character.
        searchInput.setThreshold(1);
        searchInput.setHint(hint);
        // Picking a suggestion puts it in the field and hides the keyboard, and the user then
        // presses OK.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard();
          }
        });
      }
    }

    builder.setView(view);
    builder
        .setTitle(title)
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, this);

    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_NEGATIVE:
        dismiss();
        break;

      case DialogInterface.BUTTON_POSITIVE:
        // The keyword is the raw field text, which may be empty or may not match any suggestion.
        // Nothing is sent when the listener or the search option is missing.
        if (listener != null && searchOption != null) {
          listener.onSearch(searchInput.getText().toString(), searchOption);
        } else {
          Log.e("AngkotSearchDialog", "Listener or Search Option is not set!");
        }
        break;
    }
  }

  public enum SearchOption {
    BY_NUMBER,
    BY_LOCATION
  }

  public interface SearchListener {
    void onSearch(String keyword, SearchOption option);
  }

}
