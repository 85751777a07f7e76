package net.pelnonor.komutta.widget;

import android.content.Context;

/** A divider line between rows; the name one screen uses for ListDividerDecoration. */
public class LineItemDecoration extends ListDividerDecoration {

    public LineItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
