package com.android.absbase.helper.log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static logging shortcuts that forward to {@link LogRouter}.
 */
public final class LogFacade {

    private static HashMap<String, ArrayList<String>> messageBuckets
            = new HashMap<String, ArrayList<String>>();
    private static HashMap<String, ArrayList<Long>> timestampBuckets
            = new HashMap<String, ArrayList<Long>>();

    public static String tag = null;

    public static void verbose(final String tag, final String message) {
        LogRouter.verbose(tag, message);
    }

    public static void debug(final String tag, final String message) {
        LogRouter.debug(tag, message);
    }

    public static void error(final String tag, final String message) {
        LogRouter.error(tag, message);
    }

    /**
     * LogRouter appends the stack trace to the message, so the whole thing is one error-level
     * entry.
     */
    public static void errorWithThrowable(final String tag, final String message, 
            final Throwable throwable) {
        LogRouter.errorWithThrowable(tag, message, throwable);
    }

    /**
     * Forwards to LogRouter and so to whichever sink is current.
     */
    public static void warn(final String tag, final String message) {
        LogRouter.warn(tag, message);
    }

    /**
     * With the file sink this only requests a flush from the writer.
     */
    public static void flush() {
        LogRouter.flush();
    }
}
