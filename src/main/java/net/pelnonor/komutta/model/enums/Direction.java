/*
 * Links three constants to codes 0 to 2, and the static block fills a code-to-constant map that
 * toEnum reads.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum Direction {
    ALL(0),
    MAIN(1),
    REVERSE(2);

    private static final Map<Integer, Direction> valueMap = new HashMap<>();

    static {
        for (Direction ciType : Direction.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    Direction(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code not in 0 to 2, such as -1.
     */
    public static Direction toEnum(int i) {
        return valueMap.get(i);
    }

    public int getValue() {
        return this.value;
    }
}
