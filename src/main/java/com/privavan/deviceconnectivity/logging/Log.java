/*
 * Writes tagged log lines to the console, with info going to standard output and errors to
 * standard error.
 */
package com.privavan.deviceconnectivity.logging;

import java.util.Arrays;

public final class Log {
    public static void logInfo(String tag, String message) {
        System.out.println("LOG INFO: [" + tag + "]:" + message);
    }

    public static void logError(String tag, String message, Exception... e) {
        // Appends the passed exceptions as a list, so passing none prints "[]".
        System.err.println("LOG ERROR: [" + tag + "]" + message + "\n" + Arrays.toString(e));
    }
}
