package com.android.absbase.helper.log;

import com.android.absbase.utils.DebugChecker;

/**
 * Logging helper that only logs in debuggable builds.
 */
public final class DebugLog {

    /**
     * Each method checks DebugChecker.isDebuggable first, so in non-debuggable builds nothing
     * reaches LogRouter.
     */
    public static void verbose(final String tag, final String message) {
        if (DebugChecker.isDebuggable()) {
            LogRouter.verbose(tag, message);
        }
    }

    public static void debug(final String tag, final String message) {
        if (DebugChecker.isDebuggable()) {
            LogRouter.debug(tag, message);
        }
    }


    public static void info(final String tag, final String message) {
        if (DebugChecker.isDebuggable()) {
            LogRouter.info(tag, message);
        }
    }

    /**
     * A null throwable throws NullPointerException, but only in debuggable builds.
     */
    public static void printStackTrace(final Throwable throwable) {
        if (DebugChecker.isDebuggable()) {
            throwable.printStackTrace();
        }
    }

}
