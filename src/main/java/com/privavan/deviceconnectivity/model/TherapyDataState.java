package com.privavan.deviceconnectivity.model;

import java.util.Map;

/**
 * This class holds the UDF keys
 * describing the current therapy data state
 */
public class TherapyDataState {
    private Map<Byte,byte[]> udfKeys;

    public Map<Byte, byte[]> getUdfKeys() {
        return udfKeys;
    }
    /**
     * The map is stored as given, and null is accepted.
     */
    public void setUdfKeys(Map<Byte, byte[]> udfKeys) {
        this.udfKeys = udfKeys;
    }
}
