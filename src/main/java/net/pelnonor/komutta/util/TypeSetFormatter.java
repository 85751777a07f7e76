/*
 * Formats an EnumSet of CType or RNType as a parenthesised, comma-separated list of each
 * constant's getValue(), such as "(a,b)", in the set's iteration order, which for EnumSet is
 * declaration order.
 */
package net.pelnonor.komutta.util;

import java.util.EnumSet;
import java.util.Iterator;

import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.RNType;

public class TypeSetFormatter {
    public static StringBuilder formatCTypes(EnumSet<CType> ctypes) {
        int i = 0;
        StringBuilder strTypes = new StringBuilder("(");
        Iterator<CType> iterator = ctypes.iterator();
        while (iterator.hasNext()) {
            CType type = iterator.next();
            // A comma goes before every element except the first, and an empty set yields "()";
            // the StringBuilder is returned so callers can keep appending to it.
            if (i != 0) {
                strTypes.append(",");
            }
            strTypes.append(type.getValue());
            i++;
        }
        strTypes.append(")");
        return strTypes;
    }

    public static StringBuilder formatRNTypes(EnumSet<RNType> types) {
        int i = 0;
        StringBuilder strTypes = new StringBuilder("(");
        Iterator<RNType> iterator = types.iterator();
        while (iterator.hasNext()) {
            RNType type = iterator.next();
            if (i != 0) {
                strTypes.append(",");
            }
            strTypes.append(type.getValue());
            i++;
        }
        strTypes.append(")");
        return strTypes;
    }
}
