// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package rasp.payloads;

/**
 * The logs a device holds.
 *
 */
public class LogCapabilities
{
    private final byte[] logIds;

    /**
     * @param logIds the ids of the logs the device lists.
     */
    public LogCapabilities(final byte[] logIds)
    {
        this.logIds = logIds;
    }

    /** @return the ids of the logs the device lists. */
    public byte[] getLogIDs()
    {
        return logIds;
    }
}
