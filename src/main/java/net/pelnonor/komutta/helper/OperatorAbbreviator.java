package net.pelnonor.komutta.helper;

/**
 * Helps to abbreviates operator that contains Damri or Trans
 */
public class OperatorAbbreviator {
    /**
     * Prefix length counts the word plus one separator character. For "Damri Cilacap", indexOf 0 +
     * 6 = 6 leaves "Cilacap", giving "DCilacap".
     */
    private static final int damriPrefixLength = "Damri".length() + 1;
    private static final int transPrefixLength = "Trans".length() + 1;

    /**
     * Abbreviate operator name, eg Damri Cilacap to DCilacap
     * @param src string to abbreviate
     * @return abbreviated name, or the source string
     */
    public static String abbreviateOperator(String src) {
        // Empty string or null string
        if (src == null || "".equals(src)) {
            return src;
        }

        // Check if OP matches Damri
        if (src.contains("Damri")) {
            StringBuilder str = new StringBuilder();
            str.append("D");
            str.append(src.substring(Math.min(src.indexOf("Damri") + damriPrefixLength, src.length())));
            return str.toString();
        }

        // Check if OP matches Trans
        if (src.contains("Trans")) {
            StringBuilder str = new StringBuilder();
            str.append("T");
            str.append(src.substring(Math.min(src.indexOf("Trans") + transPrefixLength, src.length())));
            return str.toString();
        }

        // Default: return the source string, Damri/Trans not found
        return src;
    }
}
