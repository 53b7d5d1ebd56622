// Plain stand-in for the CPAP device (USB vendor 0x5245, product 0x8000), which no machine here has:
// a link that answers RASP_Client's frames from its own state, as the device would.
package device;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import link.Link;
import link.LinkException;
import rasp.RASP_Client;
import rasp.payloads.Packet;

/**
 * Stand-in CPAP device: a serial number, a current session id, logs of packets by log id and parameters by id.
 * A pull key is the index of a packet in its log, four bytes big-endian.
 *
 */
public final class StandInDevice extends Link
{
    private final String serialNumber;
    private final long sessionId;
    private final Map<Byte, List<Packet>> logs = new TreeMap<>();
    private final Map<Byte, byte[]> parameters = new HashMap<>();
    private int failingPulls;
    private boolean busy;
    private int nextIndex;
    private byte[] answer;

    /**
     * @param serialNumber the device's serial number.
     * @param sessionId the device's current session id.
     */
    public StandInDevice(final String serialNumber, final long sessionId)
    {
        this.serialNumber = serialNumber;
        this.sessionId = sessionId;
    }

    /**
     * Records a packet at the end of a log.
     * @param logId the log.
     * @param packetSessionId the session the packet was recorded in.
     * @param bytes the packet's data.
     */
    public void addPacket(final byte logId, final long packetSessionId, final byte[] bytes)
    {
        logs.computeIfAbsent(logId, id -> new ArrayList<>()).add(new Packet(packetSessionId, bytes));
    }

    /**
     * Gives the device a parameter.
     * @param id the parameter's id.
     * @param value its value.
     */
    public void putParameter(final byte id, final byte[] value)
    {
        parameters.put(id, value);
    }

    /**
     * Makes the next pull requests fail.
     * @param count how many pull requests fail.
     * @param answerBusy true to answer busy, false to answer an error.
     */
    public void failNextPulls(final int count, final boolean answerBusy)
    {
        this.failingPulls = count;
        this.busy = answerBusy;
    }

    @Override
    public void open()
    {
        this.connected = true;
    }

    @Override
    public void close()
    {
        this.connected = false;
    }

    @Override
    public byte[] read() throws LinkException
    {
        if (answer == null)
        {
            throw new LinkException("Nothing to read: no request was written");
        }
        final byte[] frame = answer;
        answer = null;
        return frame;
    }

    @Override
    protected void writeOutput(final byte[] request)
    {
        final int length = ByteBuffer.wrap(request).getShort() & 0xFFFF;
        answer = answer(request[2], Arrays.copyOfRange(request, 3, length));
    }

    // the answer frame to one request
    private byte[] answer(final byte command, final byte[] payload)
    {
        switch (command)
        {
            case RASP_Client.CAPABILITIES:
                final ByteBuffer ids = ByteBuffer.allocate(logs.size());
                logs.keySet().forEach(ids::put);
                return ok(ids.array());
            case RASP_Client.SESSION_ID:
                return ok(ByteBuffer.allocate(8).putLong(sessionId).array());
            case RASP_Client.SERIAL_NUMBER:
                return ok(serialNumber.getBytes(StandardCharsets.UTF_8));
            case RASP_Client.PULL:
                if (failingPulls > 0)
                {
                    failingPulls--;
                    return busy ? refuse(RASP_Client.BUSY, "Busy, try later") : refuse(RASP_Client.ERROR, "Log unavailable");
                }
                final List<Packet> log = logs.getOrDefault(payload[0], List.of());
                nextIndex = payload.length > 1 ? ByteBuffer.wrap(payload, 1, 4).getInt() : 0;
                if (nextIndex >= log.size())
                {
                    return ok(new byte[0]);
                }
                final Packet packet = log.get(nextIndex++);
                return ok(ByteBuffer.allocate(8 + packet.getNumBytes()).putLong(packet.getSessionID())
                        .put(packet.getBytes()).array());
            case RASP_Client.ACKNOWLEDGE:
                return ok(ByteBuffer.allocate(4).putInt(nextIndex).array());
            case RASP_Client.GET:
            case RASP_Client.SET:
                if (!parameters.containsKey(payload[0]))
                {
                    return refuse(RASP_Client.ERROR, "Unknown parameter " + payload[0]);
                }
                if (command == RASP_Client.SET)
                {
                    parameters.put(payload[0], Arrays.copyOfRange(payload, 1, payload.length));
                }
                final byte[] value = parameters.get(payload[0]);
                return ok(ByteBuffer.allocate(1 + value.length).put(payload[0]).put(value).array());
            default:
                return refuse(RASP_Client.ERROR, "Unknown command " + command);
        }
    }

    private static byte[] ok(final byte[] payload)
    {
        return RASP_Client.frame(RASP_Client.OK, payload);
    }

    private static byte[] refuse(final byte status, final String message)
    {
        return RASP_Client.frame(status, message.getBytes(StandardCharsets.UTF_8));
    }
}
