/*
 * Orders strings so that embedded digit runs compare by numeric value, for example "a2" before
 * "a10", while skipping spaces and leading zeros; compare walks both strings and hands each pair
 * of digit runs to compareNumericRuns.
 */
package net.pelnonor.komutta.util;

import java.util.Comparator;

/**
 * Compares strings in natural order, treating runs of digits as numbers.
 */
public class NaturalOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Arguments are compared through toString, so a null argument throws NullPointerException.
        String a = o1.toString();
        String b = o2.toString();

        int ia = 0, ib = 0;
        // zeroBias keeps the leading-zero difference of the last number seen and decides only when
        // the strings otherwise match: "01" vs "1" gives 1 - 0 = 1, so "01" sorts after "1".
        int nza = 0, nzb = 0, zeroBias = 0;
        char ca, cb;
        int result;

        while (true) {
            // only count the number of zeroes leading the last number compared
            nza = nzb = 0;

            ca = charOrNul(a, ia);
            cb = charOrNul(b, ib);

            // skip over leading spaces or zeros
            while (Character.isSpaceChar(ca) || ca == '0') {
                if (ca == '0') {
                    nza++;
                } else {
                    // only count consecutive zeroes
                    nza = 0;
                }

                ca = charOrNul(a, ++ia);
            }

            while (Character.isSpaceChar(cb) || cb == '0') {
                if (cb == '0') {
                    nzb++;
                } else {
                    // only count consecutive zeroes
                    nzb = 0;
                }

                cb = charOrNul(b, ++ib);
            }

            if (nza != nzb) {
                zeroBias = nza - nzb;
            }

            // process run of digits
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // A nonzero numeric result ends the comparison; on zero the loop goes on character
                // by character through the equal digits.
                if ((result = compareNumericRuns(a.substring(ia), b.substring(ib))) != 0) {
                    return result;
                }
            }

            if (ca == '\0' && cb == '\0') {
                // The strings compare the same.
                return zeroBias;
            }

            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return +1;
            }

            ++ia;
            ++ib;
        }
    }

    static char charOrNul(String s, int i) {
        return i >= s.length() ? 0 : s.charAt(i);
    }

    // Compare digit strings as numbers
    int compareNumericRuns(String a, String b) {
        int ia = 0, ib = 0;
        char ca, cb;

        // The longer digit run wins outright; with equal lengths, bias remembers the first
        // differing digit. Trace "2" vs "10": '2' > '1' sets bias to +1, then "2" runs out first,
        // so -1 is returned.
        for (int bias = 0 ; ; ia++, ib++) {
            ca = charOrNul(a, ia);
            cb = charOrNul(b, ib);

            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
                return bias;
            } else if (!Character.isDigit(ca)) {
                return -1;
            } else if (!Character.isDigit(cb)) {
                return +1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0) {
                    bias = +1;
                }
            } else if (ca == '\0' && cb == '\0') {
                return bias;
            }
        }
    }
}
