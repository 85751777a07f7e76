/*
 * Declares an empty class with no fields or methods.
 */
package net.pelnonor.komutta.busway.placeholder;

public class PlaceholderHolder {
}
