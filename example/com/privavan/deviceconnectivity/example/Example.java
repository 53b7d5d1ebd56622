/*
 * Runs the library end to end over one link. It uses the attached USB device when UsbLink reports
 * one, otherwise a StandInDevice loaded with two logs and two parameters. One RASP_Client wraps
 * that link and is shared by LogPuller, which pulls the therapy data and per-log UDF keys, and
 * SettingsPusher, which sends one set and one get. The link is opened before either task runs and
 * is closed in a finally block even if a task throws.
 */
package com.privavan.deviceconnectivity.example;

import java.util.List;
import java.util.Map;

import com.privavan.deviceconnectivity.model.DeviceSetting;
import com.privavan.deviceconnectivity.model.DeviceSettings;
import com.privavan.deviceconnectivity.model.DeviceSettingsStatus;
import com.privavan.deviceconnectivity.model.TherapyData;
import com.privavan.deviceconnectivity.tasks.LogPuller;
import com.privavan.deviceconnectivity.tasks.SettingsPusher;
import com.privavan.deviceconnectivity.usb.UsbConnection;
import com.privavan.deviceconnectivity.usb.UsbLink;

import device.StandInDevice;
import link.Link;
import rasp.RASP_Client;

/**
 * Example of the library: pulls the therapy logs, then pushes one set and one get.
 * Uses the CPAP device on USB when one is attached, otherwise the stand-in device from stubs/.
 *
 */
public final class Example
{
    private static final String SERIAL_NUMBER = "SN-1";

    /**
     * @param args not used.
     * @throws Exception if the device can't be reached or answers an error.
     */
    public static void main(final String[] args) throws Exception
    {
        final UsbLink usbLink = new UsbLink(null, new UsbConnection());
        final Link link;
        if (usbLink.isDevicePresent())
        {
            System.out.println("Using the CPAP device on USB");
            link = usbLink;
        }
        else
        {
            System.out.println("No CPAP device on USB: using the stand-in device");
            final StandInDevice device = new StandInDevice(SERIAL_NUMBER, 40);
            device.addPacket((byte) 0, 10, new byte[] {0x01, 0x02, 0x03});
            device.addPacket((byte) 0, 20, new byte[] {0x04, 0x05});
            device.addPacket((byte) 3, 30, new byte[] {0x0A, 0x0B});
            // Parameters 1 and 2 exist, so the set and get below are answered; an unknown id would
            // get an error answer.
            device.putParameter((byte) 1, new byte[] {0x0C});
            device.putParameter((byte) 2, new byte[] {0x14});
            link = device;
        }

        final RASP_Client client = new RASP_Client(link);
        link.open();
        try
        {
            final TherapyData data = new LogPuller(client).pullAll();
            System.out.println("Pulled " + data.getTherapyData().length + " bytes: "
                    + UsbConnection.toHexOrEmpty(data.getTherapyData()));
            for (final Map.Entry<Byte, byte[]> key : data.getUdfKeys().entrySet())
            {
                System.out.println("UDF key of log " + key.getKey() + ": " + UsbConnection.toHexOrEmpty(key.getValue()));
            }

            final DeviceSetting set = new DeviceSetting();
            set.packet = new byte[] {1, 0x0D};
            final DeviceSetting get = new DeviceSetting();
            get.isGet = true;
            get.packet = new byte[] {2};
            final DeviceSettings settings = new DeviceSettings();
            settings.setDeviceSerialNumber(SERIAL_NUMBER);
            settings.setDeviceSettingsList(List.of(set, get));
            final DeviceSettingsStatus status = new SettingsPusher(client).pushSettings(settings);
            System.out.println("Set result: " + UsbConnection.toHexOrEmpty(set.result));
            System.out.println("Get result: " + UsbConnection.toHexOrEmpty(get.result));
            System.out.println("Status error: " + status.getError());
        }
        finally
        {
            link.close();
        }
    }
}
