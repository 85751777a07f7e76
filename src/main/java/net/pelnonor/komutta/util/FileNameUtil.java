package net.pelnonor.komutta.util;

/**
 * File naming util
 */
public class FileNameUtil {
    /**
     * Only plain spaces are stripped. A null name throws NullPointerException.
     */
    public static String buildFileName(String destName) {
        String name = destName.replace(" ", "");
        return "KT_" + name + "_" + org.b.a.g.a().a(org.b.a.b.b.a("yyyyMMdd_HHmmss"));
    }

}
