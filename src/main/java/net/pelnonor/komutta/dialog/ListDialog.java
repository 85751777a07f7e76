/*
 * Shows a titled list of strings in an AlertDialog and passes the tapped string to an
 * ItemListener. Create it with newInstance, then call setItems and setListener before it is shown,
 * because onCreateDialog reads the title from the arguments and the items and listener from
 * fields.
 */
package net.pelnonor.komutta.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class ListDialog extends DialogFragment {

  /**
   * Key for the title in the fragment's arguments Bundle; the title is the only value stored
   * there.
   */
  private static final String ARG_TITLE = "net.pelnonor.komutta.dialog.ListDialog.ARG_TITLE";

  private String[] items;
  private ItemListener listener;

  public ListDialog() {

  }

  /**
   * Creates a new instance of <code>ListDialog</code>.
   */
  public static ListDialog newInstance(String title) {
    ListDialog dialog = new ListDialog();
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    dialog.setArguments(args);
    return dialog;
  }

  public void setItems(List<String> strings) {
    // toArray copies the list into a new array, so later changes to the list do not reach the
    // dialog.
    this.items = strings.toArray(new String[strings.size()]);
  }

  public void setListener(ItemListener listener) {
    this.listener = listener;
  }

  public void setItems(String[] items) {
    this.items = items;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString(ARG_TITLE);
    Activity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(title);
    // With no items set, the dialog shows only its title.
    if (items != null) {
      builder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (listener != null) {
            // which is the position of the tapped row and is used directly as an index into items.
            listener.onItemSelected(items[which]);
          } else {
            Log.e("ListDialog", "Listener is not set!");
          }
        }
      });
    }
    return builder.create();
  }


  public interface ItemListener {
    void onItemSelected(String item);
  }
}
