/*
 * Gives five constants integer codes and resolves a code back to its constant through a static map
 * built once, after all constants exist.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum CType {
    MAIN(1), ALT(2), TRANSIT(3), FEEDER(4), APTB(20);
    private static final Map<Integer, CType> valueMap = new HashMap<>();

    static {
        for (CType ciType : CType.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    private CType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Looking up an unlisted code such as 5 returns null.
     */
    public Enum<?> toEnum(int i) {
        return valueMap.get(i);
    }
}
