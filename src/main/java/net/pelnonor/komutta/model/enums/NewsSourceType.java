/*
 * Tags two constants with codes 1 and 2, and the static block indexes them by code so toEnum can
 * reverse the mapping.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum NewsSourceType {
    MANUAL(1), AUTO(2);

    private static final Map<Integer, NewsSourceType> valueMap = new HashMap<>();

    static {
        for (NewsSourceType ciType : NewsSourceType.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    NewsSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Needs an instance to call, and any code other than 1 or 2 gives null.
     */
    public NewsSourceType toEnum(int i) {
        return valueMap.get(i);
    }
}
