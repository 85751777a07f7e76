package net.pelnonor.komutta.util;

public class Constants {
    /** Map zoom when a single place is shown. */
    public static final int MAP_ZOOM_LEVEL = 15;
}
