/*
 * Shows snackbars that stay on screen until their action is tapped or they are dismissed some
 * other way. The second method also caps how many lines of the message are shown.
 */
package net.pelnonor.komutta2.util;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import net.quamevel.transroute.R;

public class SnackbarUtil {

    public static void showSnackbar(CoordinatorLayout coordinatorLayout,
                                    String message, String acceptMessage) {
        // LENGTH_INDEFINITE keeps the snackbar up with no timeout, so the action button is how the
        // user closes it.
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(acceptMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the action only dismisses the snackbar
                    }
                }).show();
    }

    public static void showSnackbarWithMaxLines(CoordinatorLayout coordinatorLayout,
                                                String message, String acceptMessage, int maxLines) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(acceptMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the action only dismisses the snackbar
                    }
                });

        // snackbar_text is the message TextView inside the Snackbar's layout. Its line limit is
        // set here, before show, so the first display already uses maxLines.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(maxLines);

        snackbar.show();

    }

}
