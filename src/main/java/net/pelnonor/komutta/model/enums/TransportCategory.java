/*
 * Gives five constants codes 1 to 4 and 100, and reverses them with a static map built once at
 * class load.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum TransportCategory {
    BUSWAY(1), TRAIN(2), TAXI(3), ANGKOT(4),
    APP(100)
    ;

    private static final Map<Integer, TransportCategory> valueMap = new HashMap<>();
    static {
        for(TransportCategory category : TransportCategory.values()){
            valueMap.put(category.value, category);
        }
    }
    private int value;

    TransportCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Instance method; codes 5 to 99 and any other unlisted code return null.
     */
    public TransportCategory toEnum(int i) {
        return valueMap.get(i);
    }
}
