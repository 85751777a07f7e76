/*
 * Gives two constants codes 1 and 2 and reverses the mapping with a static map built once at class
 * load.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum NodeType {
    REAL(1), DUMMY(2);

    private static final Map<Integer, NodeType> valueMap = new HashMap<>();

    static {
        for (NodeType value : NodeType.values()) {
            valueMap.put(value.value, value);
        }
    }

    private int value;

    NodeType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes, such as 0, return null.
     */
    public static NodeType toEnum(int i) {
        return valueMap.get(i);
    }

    public int getValue() {
        return this.value;
    }
}
