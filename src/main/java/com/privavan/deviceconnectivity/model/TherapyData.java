/*
 * Carries raw therapy bytes together with UDF keys mapped by a byte id. Both fields stay null
 * until their setters are called.
 */
package com.privavan.deviceconnectivity.model;

import java.util.Map;

public class TherapyData {
    private Map<Byte,byte[]> udfKeys;
    private byte[] therapyData;

    public Map<Byte, byte[]> getUdfKeys() {
        return udfKeys;
    }

    public byte[] getTherapyData() {
        return therapyData;
    }

    public void setUdfKeys(Map<Byte, byte[]> udfKeys) {
        this.udfKeys = udfKeys;
    }

    public void setTherapyData(byte[] therapyData) {
        this.therapyData = therapyData;
    }
}
