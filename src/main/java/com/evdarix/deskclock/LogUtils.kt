/*
 * Both loggers format with String.format in the default locale before calling Log.d; a format that
 * does not match its arguments throws there.
 */
package com.evdarix.deskclock

import android.util.Log

/** Debug logging with format strings, under the app's tag or a Logger's own. */
object LogUtils {
    private const val TAG = "DeskClock"

    @JvmStatic
    fun d(format: String, vararg args: Any?) {
        Log.d(TAG, String.format(format, *args))
    }

    class Logger(private val tag: String) {
        fun log(format: String, vararg args: Any?) {
            Log.d(tag, String.format(format, *args))
        }
    }
}
