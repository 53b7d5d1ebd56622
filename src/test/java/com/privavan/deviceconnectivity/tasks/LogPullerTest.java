/*
 * Drives LogPuller through a StandInDevice holding logs 0, 2 and 7. It checks the bytes it
 * gathers, its saved per-log keys, resuming from those keys, and its handling of busy and error
 * answers.
 */
package com.privavan.deviceconnectivity.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavan.deviceconnectivity.error.ConnectivityException;
import com.privavan.deviceconnectivity.model.TherapyData;

import device.StandInDevice;
import org.junit.jupiter.api.Test;
import rasp.RASP_Client;
import rasp.RASP_Exception;
import rasp.payloads.Packet;

class LogPullerTest
{
    private final StandInDevice device = new StandInDevice("SN-1", 30);
    private final RASP_Client client = new RASP_Client(device);

    LogPullerTest()
    {
        // JUnit creates a fresh instance for each test, so every test starts from these four
        // packets; log 7's byte 9 appears in no expected result.
        device.addPacket((byte) 0, 10, new byte[] {1, 2});
        device.addPacket((byte) 0, 20, new byte[] {3});
        device.addPacket((byte) 2, 25, new byte[] {4, 5});
        device.addPacket((byte) 7, 26, new byte[] {9});
    }

    @Test
    void pullsLogsZeroToFourInOrder() throws Exception
    {
        final TherapyData data = new LogPuller(client).pullAll();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, data.getTherapyData());
        assertEquals(2, data.getUdfKeys().size());
        assertTrue(data.getUdfKeys().containsKey((byte) 0) && data.getUdfKeys().containsKey((byte) 2));
    }

    @Test
    void resumesFromSavedKeys() throws Exception
    {
        final TherapyData first = new LogPuller(client).pullAll();
        // Only this packet, added after the first pull, should come back when the puller starts
        // from the keys that pull saved.
        device.addPacket((byte) 2, 27, new byte[] {6});
        assertArrayEquals(new byte[] {6}, new LogPuller(client, first.getUdfKeys()).pullAll().getTherapyData());
    }

    @Test
    void keepsPacketsOfEveryPass() throws Exception
    {
        // Adds a packet to log 0 when log 2 is pulled from its start, so the expected bytes place
        // 6 after log 0's earlier data and before log 2's.
        final RASP_Client recording = new RASP_Client(device)
        {
            @Override
            public Packet pullPacket(final byte logId, final byte[] key) throws RASP_Exception
            {
                if (logId == 2 && key == null)
                {
                    device.addPacket((byte) 0, 27, new byte[] {6});
                }
                return super.pullPacket(logId, key);
            }
        };
        assertArrayEquals(new byte[] {1, 2, 3, 6, 4, 5}, new LogPuller(recording).pullAll().getTherapyData());
    }

    @Test
    void waitsWhileDeviceIsBusy() throws Exception
    {
        // The first pull is answered BUSY, which RASP_Client turns into a RASP_Exception whose
        // isThisABadTime is true; the pull must still return all five bytes.
        device.failNextPulls(1, true);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, new LogPuller(client).pullAll().getTherapyData());
    }

    @Test
    void deviceErrorEndsPull()
    {
        device.failNextPulls(1, false);
        final Exception e = assertThrows(ConnectivityException.class, () -> new LogPuller(client).pullAll());
        assertTrue(e.getMessage().contains("CPAP_INTERNAL_ERROR"));
    }
}
