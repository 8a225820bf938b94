/*
 * Turns a Throwable into text for crash reports. The stack trace text includes any chained causes,
 * while the message text may be null. Both methods are static and keep no state.
 */
package com.android.absbase.helper

import java.io.PrintWriter
import java.io.StringWriter

object CrashHelper {
    /**
     * Returns true when it has handled the crash.
     */
    interface Filter {
        fun handle(thread: Thread, throwable: Throwable): Boolean
    }

    @JvmStatic
    fun getStackTraceText(throwable: Throwable): String? = try {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        writer.toString()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getMessageText(throwable: Throwable): String? = throwable.message
}
