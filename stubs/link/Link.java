// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package link;

import java.io.IOException;

/**
 * Base of a link that carries RASP frames to and from a device.
 *
 */
public abstract class Link
{
    /** True once the link is open. */
    protected boolean connected;

    /**
     * Opens the link.
     * @throws LinkException if the device can't be reached.
     */
    public abstract void open() throws LinkException;

    /**
     * Closes the link.
     */
    public abstract void close();

    /**
     * Reads one frame from the device.
     * @return the bytes read.
     * @throws LinkException if nothing can be read.
     */
    public abstract byte[] read() throws LinkException;

    /**
     * Writes one frame to the device.
     * @param payload the frame to write.
     * @throws LinkException if the frame could not be written.
     */
    public void write(final byte[] payload) throws LinkException
    {
        try
        {
            writeOutput(payload);
        }
        catch (final IOException e)
        {
            throw new LinkException("Write failed: " + e.getMessage());
        }
    }

    /**
     * Hands the frame to the device.
     * @param payload the frame to write.
     * @throws IOException if the device did not take it.
     */
    protected abstract void writeOutput(byte[] payload) throws IOException;
}
