/*
 * Shared string keys start, destination, size and distance, held in mutable static fields.
 */
package net.pelnonor.komutta.util;

public class ExtraKeys {

    public static String start = "start";
    public static String destination = "destination";
    public static String size = "size";
    public static String distance = "distance";

}
