/*
 * Returns the same fixed code string on every getCode call.
 */
package net.pelnonor.komutta2.dupo;

public class DupoCode {

    public String getCode() {
        return "MYLC";
    }
}
