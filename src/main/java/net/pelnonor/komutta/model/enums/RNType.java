/*
 * Assigns each constant a sparse integer code, from 1 up to 8085, and keeps a static
 * code-to-constant map so toEnum can turn a stored code back into a constant.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum RNType {
    SHELTER(1), HALF_SHELTER(2), BW_TERMINAL(3), CENTRAL_TERMINAL(4), FEEDER_SHELTER(5),
    APTB_SHELTER(6), DUMMY_BW_SHELTER(8001), DUMMY_FEEDER_SHELTER(8005), DUMMY_APTB_SHELTER(8006),
    STATION(21), DUMMY_STATION(28),
    ANGKOT_TERMINAL(49), ANGKOT_NODE_ALL(50), ANGKOT_NODE_BUS(51), ANGKOT_NODE_BUS_AC(52), ANGKOT_NODE_MINIBUS(53), ANGKOT_NODE_ANGKOT(54), ANGKOT_NODE_DAMRI(60),
    ANGKOT_DUMMY_BUS(8081), ANGKOT_DUMMY_BUS_AC(8082), ANGKOT_DUMMY_MINIBUS(8083), ANGKOT_DUMMY_ANGKOT(8084), ANGKOT_DUMMY_DAMRI(8085),
    TOLL_ENTRY(100), TOLL_EXIT(101)
    ;

    private static final Map<Integer, RNType> valueMap = new HashMap<>();
    static {
        // Enum constants are created before this block runs, so values() is complete here; a
        // repeated code would overwrite the earlier entry.
        for(RNType nodeType : RNType.values()){
            valueMap.put(nodeType.value, nodeType);
        }
    }
    private int value;

    RNType(int value) {
        this.value = value;
    }

    /**
     * Codes are not contiguous: toEnum(8005) gives DUMMY_FEEDER_SHELTER, while toEnum(7) gives
     * null.
     */
    public static RNType toEnum(int i){
        return valueMap.get(i);
    }

    public int getValue(){
        return this.value;
    }
}
