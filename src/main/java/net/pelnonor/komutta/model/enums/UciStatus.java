/*
 * Numbers four constants 0 to 3 and resolves a stored code to its constant through a static map
 * filled at class load.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum UciStatus {
    NO_STATUS(0),
    CHECKED_IN(1),
    CHECKED_OUT(2),
    FORCE_CHECKED_OUT(3)
    ;
    private static final Map<Integer, UciStatus> valueMap = new HashMap<>();

    static {
        for (UciStatus ciType : UciStatus.values()) {
            valueMap.put(ciType.value, ciType);
        }
    }

    private int value;

    private UciStatus(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 3 returns null.
     */
    public static UciStatus toEnum(int i) {
        return valueMap.get(i);
    }

    public int getValue() {
        return this.value;
    }
}
