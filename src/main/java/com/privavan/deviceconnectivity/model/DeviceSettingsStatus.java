package com.privavan.deviceconnectivity.model;

import java.util.List;

/**
 * This class represents the status of the device settings
 *
 * List of device settings with an optional error
 */
public class DeviceSettingsStatus {
    private List<DeviceSetting> deviceSettingsList;
    /**
     * Stays null unless set, and the settings list is kept alongside it either way.
     */
    private String error;

    public List<DeviceSetting> getDeviceSettingsList() {
        return deviceSettingsList;
    }

    public String getError() {
        return error;
    }

    public void setDeviceSettingsList(List<DeviceSetting> deviceSettingsList) {
        this.deviceSettingsList = deviceSettingsList;
    }

    public void setError(String error) {
        this.error = error;
    }
}
