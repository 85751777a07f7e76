/*
 * Builds a file name of the form KT_<name>_<yyyyMMdd_HHmmss> from the current local time, with all
 * spaces removed from the name.
 */
package net.pelnonor.komutta.util;

/**
 * File naming util
 */
public class FileNameUtil {
    public static String buildFileName(String destName) {
        String name = destName.replace(" ", "");
        return "KT_" + name + "_" + org.threeten.bp.LocalDateTime.now().format(org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
    }

}
