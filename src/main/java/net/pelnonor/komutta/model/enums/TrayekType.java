/*
 * Assigns seven constants codes 0 to 5 and 11, with a static map that turns a code back into its
 * constant.
 */
package net.pelnonor.komutta.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum TrayekType {
    UNDEFINED(0),
    BUS(1),
    BUS_AC(2),
    MINIBUS(3),
    ANGKOT(4),
    DAMRI(5),
    TJBD(11)
    ;

    private static final Map<Integer, TrayekType> valueMap = new HashMap<>();
    static {
        for(TrayekType nodeType : TrayekType.values()){
            valueMap.put(nodeType.value, nodeType);
        }
    }
    private int value;

    TrayekType(int value) {
        this.value = value;
    }

    /**
     * Codes 6 to 10 are unused, so toEnum(6) returns null.
     */
    public static TrayekType toEnum(int i){
        return valueMap.get(i);
    }

    public int getValue(){
        return this.value;
    }
}
