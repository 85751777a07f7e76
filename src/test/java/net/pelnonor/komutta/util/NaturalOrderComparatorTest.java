/*
 * Sorts corridor names with NaturalOrderComparator and checks the expected order, where digit runs
 * weigh by value and letters by character.
 */
package net.pelnonor.komutta.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class NaturalOrderComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void digitRunsCompareByValueAndLettersByCharacter() {
        List<String> corridors = Arrays.asList("Koridor 10", "Koridor 2", "Koridor 1A", "Koridor 1", "Koridor 02");
        corridors.sort(new NaturalOrderComparator());
        // The expected order puts 1 before 1A and 2 before 02, so rows whose digits have equal
        // value still get a fixed order.
        assertEquals(Arrays.asList("Koridor 1", "Koridor 1A", "Koridor 2", "Koridor 02", "Koridor 10"), corridors);
    }
}
