package com.privavan.deviceconnectivity.model;

/**
 * One setting to get from or set on the device
 */
public class DeviceSetting {
    /** True to get the parameter, false to set it. */
    public boolean isGet;
    /** The parameter packet handed to the device. */
    public byte[] packet;
    /** The device's answer. */
    public byte[] result;
    /** True when the device could not be asked. */
    public boolean failed;
}
