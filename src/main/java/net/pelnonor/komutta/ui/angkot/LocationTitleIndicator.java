package net.pelnonor.komutta.ui.angkot;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * The bubble beside AngkotLocationActivity's fast scroller: the first letter of the section (the
 * location name) the handle is on.
 */
public class LocationTitleIndicator extends SectionTitleIndicator<Object> {

    public LocationTitleIndicator(Context context) {
        super(context);
    }

    public LocationTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(Object section) {
        String name = section == null ? "" : section.toString();
        setTitleText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
    }
}
