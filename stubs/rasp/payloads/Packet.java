// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package rasp.payloads;

/**
 * One packet of log data and the session it was recorded in.
 *
 */
public class Packet
{
    private final long sessionId;
    private final byte[] bytes;

    /**
     * @param sessionId the session the packet was recorded in.
     * @param bytes the packet's data.
     */
    public Packet(final long sessionId, final byte[] bytes)
    {
        this.sessionId = sessionId;
        this.bytes = bytes;
    }

    /** @return the number of data bytes. */
    public int getNumBytes()
    {
        return bytes.length;
    }

    /** @return the session the packet was recorded in. */
    public long getSessionID()
    {
        return sessionId;
    }

    /** @return the packet's data. */
    public byte[] getBytes()
    {
        return bytes;
    }
}
