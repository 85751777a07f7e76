/*
 * Supplies one fixed encoded text string; nothing is computed.
 */
package net.pelnonor.komutta;

public class EncodedText {
    public String getPayload() {
        return "A9BI4RaZzU6Z9gzrLIQAkdERpja6Ep1R7auGjWeMHQy1Jko4/X7OJYA3vOHeDgb59S33a+lBVY1grkNVJ7DBI50mcwO2x/";
    }
}
