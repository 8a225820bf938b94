/*
 * A thin static facade in which d and debug are the same call. e turns a throwable into its
 * stack-trace text and logs it as an error under the fixed tag LogHelper, so no caller tag is
 * kept.
 */
package com.android.absbase.helper.log;

import android.util.Log;

/**
 * Static logging calls for the app's code; each goes to {@link LogRouter} and so to the rolling
 * log files.
 */
public final class LogHelper {

    private static final String TAG = "LogHelper";

    public static void verbose(final String tag, final String message) {
        LogRouter.verbose(tag, message);
    }

    public static void d(final String tag, final String message) {
        LogRouter.debug(tag, message);
    }

    public static void debug(final String tag, final String message) {
        LogRouter.debug(tag, message);
    }

    public static void info(final String tag, final String message) {
        LogRouter.info(tag, message);
    }

    public static void warnWithThrowable(final String tag, final String message,
                                         final Throwable throwable) {
        LogRouter.warnWithThrowable(tag, message, throwable);
    }

    public static void e(final Throwable throwable) {
        LogRouter.error(TAG, Log.getStackTraceString(throwable));
    }
}
