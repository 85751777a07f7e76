/*
 * Pairs two constants with codes 1 and 10 and keeps a static map from code to constant, filled
 * when the class loads.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum  TTStatus {
    OK(1),
    BATAL_SABTU_MINGGU(10);

    private static final Map<Integer,TTStatus> valueMap = new HashMap<>();

    static {
        for (TTStatus ciType : TTStatus.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    private TTStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Codes from 2 to 9 give null.
     */
    public Enum<?> toEnum(int i){
        return valueMap.get(i);
    }
}
