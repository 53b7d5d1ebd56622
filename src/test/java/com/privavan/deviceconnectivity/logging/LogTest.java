/*
 * Captures System.out and System.err in buffers to check two formats: Log.logInfo writes
 * "[tag]:message" to standard output, and Log.logError writes "[tag]message" plus its cause's text
 * to standard error.
 */
package com.privavan.deviceconnectivity.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogTest
{
    @Test
    void infoToStandardOutputAndErrorToStandardError()
    {
        final PrintStream out = System.out;
        final PrintStream err = System.err;
        final ByteArrayOutputStream info = new ByteArrayOutputStream();
        final ByteArrayOutputStream error = new ByteArrayOutputStream();
        System.setOut(new PrintStream(info, true));
        System.setErr(new PrintStream(error, true));
        try
        {
            Log.logInfo("T-Info", "hello");
            Log.logError("T-Error", "broken", new Exception("cause"));
        }
        finally
        {
            // Restored in finally so a throwing log call can't leave later tests writing into
            // these buffers; the assertions run only after this.
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(info.toString().contains("[T-Info]:hello"));
        assertTrue(error.toString().contains("[T-Error]broken") && error.toString().contains("cause"));
    }
}
