/*
 * Turns enum sets into arrays of their getValue numbers. One method handles RNType and the other
 * handles CType, both by the same loop.
 */
package net.pelnonor.komutta2.util;

import java.util.EnumSet;
import java.util.Iterator;

import net.pelnonor.komutta.model.enums.CType;
import net.pelnonor.komutta.model.enums.RNType;

public class EnumValues {

    /**
     * An EnumSet iterates in declaration order, so the array lists values in the order the
     * constants are declared. An empty set yields an empty array.
     */
    public static Integer[] toValueArray(EnumSet<RNType> enumArray) {
        Integer[] numArray = new Integer[enumArray.size()];

        Iterator<RNType> iterator = enumArray.iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            numArray[counter] = iterator.next().getValue();
            ++counter;
        }

        return numArray;
    }

    public static Integer[] toValueArray2(EnumSet<CType> enumArray) {
        Integer[] numArray = new Integer[enumArray.size()];

        Iterator<CType> iterator = enumArray.iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            numArray[counter] = iterator.next().getValue();
            ++counter;
        }

        return numArray;
    }
}
