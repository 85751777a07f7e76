package net.pelnonor.komutta.widget;

import android.content.Context;
import android.view.View;

import net.quamevel.transroute.R;

/**
 * A list divider that leaves out rows whose adapter tagged them with R.id.TAG_NO_DECOR_ID = true
 * (an expanded group header and the children before its last one).
 */
public class TaggedDividerDecoration extends ListDividerDecoration {

    public TaggedDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected boolean drawAfter(View child) {
        return !Boolean.TRUE.equals(child.getTag(R.id.TAG_NO_DECOR_ID));
    }
}
