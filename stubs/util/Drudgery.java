// Replacement of the device maker's RASP library (not served by any registry), written from this library's calls.
package util;

/**
 * Hex text for numbers and bytes.
 *
 */
public final class Drudgery
{
    /**
     * @param value a 16-bit value.
     * @return its four hex digits.
     */
    public static String toHexString(final short value)
    {
        return String.format("%04X", value & 0xFFFF);
    }

    /**
     * @param bytes the bytes to show.
     * @return their hex digits, one space between bytes.
     */
    public static String toHexString(final byte[] bytes)
    {
        return toHexString(bytes, true);
    }

    /**
     * @param bytes the bytes to show.
     * @param spaced whether a space stands between bytes.
     * @return their hex digits.
     */
    public static String toHexString(final byte[] bytes, final boolean spaced)
    {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : bytes)
        {
            if (spaced && hex.length() > 0)
            {
                hex.append(' ');
            }
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
