// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package rasp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import link.Link;
import link.LinkException;
import rasp.payloads.LogCapabilities;
import rasp.payloads.Packet;

/**
 * Speaks RASP over a link: each call writes one request frame and reads one answer frame.
 * A frame is its total length (two bytes, big-endian), a command or status code, then the payload;
 * bytes past the stated length are padding.
 *
 */
public class RASP_Client
{
    /** Request codes. */
    public static final byte CAPABILITIES = 1, SESSION_ID = 2, SERIAL_NUMBER = 3, PULL = 4, ACKNOWLEDGE = 5,
            GET = 6, SET = 7;

    /** Answer codes. */
    public static final byte OK = 0, BUSY = 1, ERROR = 2;

    private final Link link;

    /**
     * @param link the link to the device.
     */
    public RASP_Client(final Link link)
    {
        this.link = link;
    }

    /**
     * @param first first argument handed to the device.
     * @param second second argument handed to the device.
     * @return the logs the device lists.
     * @throws RASP_Exception if the request failed.
     */
    public LogCapabilities getLogCapabilities(final int first, final int second) throws RASP_Exception
    {
        return new LogCapabilities(call(CAPABILITIES, ByteBuffer.allocate(8).putInt(first).putInt(second).array()));
    }

    /**
     * @return the device's current session id.
     * @throws RASP_Exception if the request failed.
     */
    public long getSessionID() throws RASP_Exception
    {
        return ByteBuffer.wrap(call(SESSION_ID, new byte[0])).getLong();
    }

    /**
     * @return the device's serial number.
     * @throws RASP_Exception if the request failed.
     */
    public String getSerialNumber() throws RASP_Exception
    {
        return new String(call(SERIAL_NUMBER, new byte[0]), StandardCharsets.UTF_8);
    }

    /**
     * @param logId the log to pull from.
     * @param key where to start, or null for the log's first packet.
     * @return the packet, or null when the log has no more data.
     * @throws RASP_Exception if the request failed.
     */
    public Packet pullPacket(final byte logId, final byte[] key) throws RASP_Exception
    {
        final byte[] start = key == null ? new byte[0] : key;
        final byte[] answer = call(PULL, ByteBuffer.allocate(1 + start.length).put(logId).put(start).array());
        if (answer.length == 0)
        {
            return null;
        }
        return new Packet(ByteBuffer.wrap(answer).getLong(), Arrays.copyOfRange(answer, 8, answer.length));
    }

    /**
     * @return the key to pull the next packet with.
     * @throws RASP_Exception if the request failed.
     */
    public byte[] acknowledgePacket() throws RASP_Exception
    {
        return call(ACKNOWLEDGE, new byte[0]);
    }

    /**
     * @param parameter the parameter packet to get.
     * @return the device's answer.
     * @throws RASP_Exception if the request failed.
     */
    public byte[] getParameter(final byte[] parameter) throws RASP_Exception
    {
        return call(GET, parameter);
    }

    /**
     * @param parameter the parameter packet to set.
     * @return the device's answer.
     * @throws RASP_Exception if the request failed.
     */
    public byte[] setParameter(final byte[] parameter) throws RASP_Exception
    {
        return call(SET, parameter);
    }

    /**
     * @param code the request or answer code.
     * @param payload the frame's payload.
     * @return the frame.
     */
    public static byte[] frame(final byte code, final byte[] payload)
    {
        return ByteBuffer.allocate(3 + payload.length).putShort((short) (3 + payload.length)).put(code).put(payload)
                .array();
    }

    // write one request, read its answer and hand back the answer's payload
    private byte[] call(final byte command, final byte[] payload) throws RASP_Exception
    {
        final byte[] answer;
        try
        {
            link.write(frame(command, payload));
            answer = link.read();
        }
        catch (final LinkException e)
        {
            throw new RASP_Exception(e.getMessage(), false, e);
        }
        final int length = answer.length < 3 ? 0 : ByteBuffer.wrap(answer).getShort() & 0xFFFF;
        if (length < 3 || length > answer.length)
        {
            throw new RASP_Exception("No answer frame from the device", false, null);
        }
        final byte[] body = Arrays.copyOfRange(answer, 3, length);
        if (answer[2] != OK)
        {
            throw new RASP_Exception(new String(body, StandardCharsets.UTF_8), answer[2] == BUSY, null);
        }
        return body;
    }
}
