/*
 * Builds a contains pattern for SQL LIKE: "abc" becomes "%abc%". Any % or _ inside the text still
 * acts as a wildcard.
 */
package net.pelnonor.komutta2.util;

public class LikePatternUtil {

    public static String wrapWithPercent(String command) {
        StringBuffer buffer = new StringBuffer("%");
        buffer.append(command);
        buffer.append("%");

        return buffer.toString();
    }

}
