/*
 * Holds a device's serial number and the list of its settings. The plain accessors store and
 * return the same list object, so changes reach both sides.
 */
package com.privavan.deviceconnectivity.model;

import java.util.List;

/**
 * This class represents the settings of a device
 */
public class DeviceSettings {
    private String deviceSerialNumber;
    private List<DeviceSetting> deviceSettingsList;

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    /**
     * Returns null until a list has been set.
     */
    public List<DeviceSetting> getDeviceSettingsList() {
        return deviceSettingsList;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setDeviceSettingsList(List<DeviceSetting> deviceSettingsList) {
        this.deviceSettingsList = deviceSettingsList;
    }
}
