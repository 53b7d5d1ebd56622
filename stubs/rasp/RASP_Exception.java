// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package rasp;

/**
 * Thrown when a RASP request fails: the device answered busy or an error, or the link failed.
 *
 */
public class RASP_Exception extends Exception
{
    private final boolean badTime;

    /**
     * @param message what failed.
     * @param badTime true when the device answered that it is busy.
     * @param cause the link failure, or null.
     */
    public RASP_Exception(final String message, final boolean badTime, final Throwable cause)
    {
        super(message, cause);
        this.badTime = badTime;
    }

    /**
     * @return true when the device answered that it is busy, so the request may be tried again later.
     */
    public boolean isThisABadTime()
    {
        return badTime;
    }
}
