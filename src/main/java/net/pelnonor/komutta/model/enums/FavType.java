/*
 * Holds four constants with codes 0 to 3 and a static map, filled as the class loads, for turning
 * a code back into its constant.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum FavType {
    BUSWAY(0),
    TRAIN(1),
    ANGKOT(2),
    TAXI(3);

    private static final Map<Integer, FavType> valueMap = new HashMap<>();

    static {
        for (FavType ciType : FavType.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    FavType(int value) {
        this.value = value;
    }

    /**
     * An absent code such as 7 returns null.
     */
    public static FavType toEnum(int i) {
        return valueMap.get(i);
    }

    public int getValue() {
        return this.value;
    }
}
