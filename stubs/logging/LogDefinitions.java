// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package logging;

/**
 * Names of the device's logs.
 *
 */
public final class LogDefinitions
{
    /**
     * @param logId a log id.
     * @return a readable name of the log.
     */
    public static String getLogString(final byte logId)
    {
        return "UDF " + logId;
    }
}
