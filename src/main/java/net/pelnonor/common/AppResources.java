package net.pelnonor.common;

import net.quamevel.transroute.R;

/**
 * Resource ids of the common screens.
 */
public class AppResources {

    public static class LayoutIds {
        public static final int home_demo = R.layout.home_demo;
    }
}
