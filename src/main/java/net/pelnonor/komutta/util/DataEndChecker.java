package net.pelnonor.komutta.util;

public class DataEndChecker {

    /** The message the central server sends with a non-OK status when nothing more is left. */
    public static final String END_OF_DATA = "END_OF_DATA";

    public static boolean isEndOfData(String message) {
        return END_OF_DATA.equals(message);
    }
}
