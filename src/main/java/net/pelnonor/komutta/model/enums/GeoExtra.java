/*
 * Declares a single constant with no code or lookup methods.
 */
package net.pelnonor.komutta.model.enums;

public enum GeoExtra {
    ALARM
}
