/*
 * Assigns four constants codes 0 to 3 and converts a code back through a static map filled at
 * class load.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum Density {
    NO_DATA(0),
    RARE(1),
    MODERATE(2),
    CROWDED(3);

    private static final Map<Integer, Density> valueMap = new HashMap<>();

    static {
        for (Density ciType : Density.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    Density(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 3 yield null; for example, toEnum(4) returns null.
     */
    public static Density toEnum(int i) {
        return valueMap.get(i);
    }

    public int getValue() {
        return this.value;
    }
}
