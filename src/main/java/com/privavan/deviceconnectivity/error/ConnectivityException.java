package com.privavan.deviceconnectivity.error;

/**
 * Thrown when talking to the device fails in a way the caller has to handle.
 *
 */
public class ConnectivityException extends Exception
{
    /** What went wrong. */
    public enum Code
    {
        /** The device answered with an error of its own, or the wait for a busy device was interrupted. */
        CPAP_INTERNAL_ERROR
    }

    /**
     * Creates an exception for the given code.
     * @param code what went wrong; the message names it.
     * @param cause the failure behind it.
     */
    public ConnectivityException(final Code code, final Throwable cause)
    {
        // Gives e.g. "Connectivity error: CPAP_INTERNAL_ERROR". Tests match on the code's name in
        // this text.
        super("Connectivity error: " + code, cause);
    }
}
