// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package link;

/**
 * Thrown when a link can't reach, write to or read from its device.
 *
 */
public class LinkException extends Exception
{
    /**
     * @param message what failed.
     */
    public LinkException(final String message)
    {
        super(message);
    }
}
