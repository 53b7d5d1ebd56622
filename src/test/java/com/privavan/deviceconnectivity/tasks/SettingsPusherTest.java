/*
 * Pushes settings through SettingsPusher to a StandInDevice that holds parameters 1 and 2, using a
 * client whose setParameter can be made to throw. It checks each setting's result, the serial
 * number check, a retry after a failed set, and the error status when the device refuses a
 * parameter.
 */
package com.privavan.deviceconnectivity.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavan.deviceconnectivity.model.DeviceSetting;
import com.privavan.deviceconnectivity.model.DeviceSettings;
import com.privavan.deviceconnectivity.model.DeviceSettingsStatus;

import java.util.List;

import device.StandInDevice;
import org.junit.jupiter.api.Test;
import rasp.RASP_Client;
import rasp.RASP_Exception;

class SettingsPusherTest
{
    private final StandInDevice device = new StandInDevice("SN-1", 30);
    /**
     * Counts the set calls still to fail; the post-decrement in the override means a value of 1
     * fails only the first call, and at zero or below no call fails.
     */
    private int failingSets;
    private final RASP_Client client = new RASP_Client(device)
    {
        @Override
        public byte[] setParameter(final byte[] parameter) throws RASP_Exception
        {
            if (failingSets-- > 0)
            {
                // badTime is false, so this does not read as a busy device.
                throw new RASP_Exception("Link dropped", false, null);
            }
            return super.setParameter(parameter);
        }
    };

    SettingsPusherTest()
    {
        device.putParameter((byte) 1, new byte[] {10});
        device.putParameter((byte) 2, new byte[] {20});
    }

    private static DeviceSetting setting(final boolean isGet, final byte... packet)
    {
        final DeviceSetting setting = new DeviceSetting();
        setting.isGet = isGet;
        setting.packet = packet;
        return setting;
    }

    private DeviceSettingsStatus push(final String serialNumber, final DeviceSetting... list)
    {
        final DeviceSettings settings = new DeviceSettings();
        settings.setDeviceSerialNumber(serialNumber);
        settings.setDeviceSettingsList(List.of(list));
        return new SettingsPusher(client).pushSettings(settings);
    }

    @Test
    void setsAndGetsParameters() throws Exception
    {
        final DeviceSettingsStatus status = push("SN-1", setting(false, (byte) 1, (byte) 11), setting(true, (byte) 2));
        assertNull(status.getError());
        assertArrayEquals(new byte[] {1, 11}, status.getDeviceSettingsList().get(0).result);
        assertArrayEquals(new byte[] {2, 20}, status.getDeviceSettingsList().get(1).result);
        assertArrayEquals(new byte[] {1, 11}, client.getParameter(new byte[] {1}));
    }

    @Test
    void otherSerialNumberSendsNothing()
    {
        final DeviceSettingsStatus status = push("SN-2", setting(false, (byte) 1, (byte) 11));
        assertTrue(status.getError().contains("SN-1") && status.getError().contains("SN-2"));
        assertNull(status.getDeviceSettingsList().get(0).result);
    }

    @Test
    void failedSettingIsSentAgain()
    {
        // The first set throws, yet no error and no failed flag are expected and the result is the
        // device's answer, so the setting must have been sent again.
        failingSets = 1;
        final DeviceSettingsStatus status = push("SN-1", setting(false, (byte) 1, (byte) 11), setting(true, (byte) 2));
        assertNull(status.getError());
        assertFalse(status.getDeviceSettingsList().get(0).failed);
        assertArrayEquals(new byte[] {1, 11}, status.getDeviceSettingsList().get(0).result);
    }

    @Test
    void unknownParameterFailsAllSettingsAfterSecondTry()
    {
        final DeviceSettingsStatus status = push("SN-1", setting(true, (byte) 9), setting(true, (byte) 2));
        assertNotNull(status.getError());
        assertTrue(status.getDeviceSettingsList().get(0).failed && status.getDeviceSettingsList().get(1).failed);
        assertArrayEquals(new byte[] {2, 20}, status.getDeviceSettingsList().get(1).result);
    }
}
