package net.pelnonor.komutta.util;

public class SizeConstants {
    /** Map zoom showing the city (also a small map padding in pixels). */
    public static final int SIZE_SMALL = 12;
    /** Map zoom showing a few streets. */
    public static final int SIZE_LARGE = 16;
}
