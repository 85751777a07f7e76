/*
 * Pairs three constants with integer codes 1 to 3 and maps a code back to its constant through a
 * table filled once at class load.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum CIType {
    CHECKIN(1),
    CHECKOUT(2),
    ARRIVE(3);

    private static final Map<Integer, CIType> valueMap = new HashMap<>();

    static {
        for (CIType ciType : CIType.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    CIType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Instance method, so a constant is needed to call it; unknown codes give null.
     */
    public Enum<?> toEnum(int i) {
        return valueMap.get(i);
    }
}
