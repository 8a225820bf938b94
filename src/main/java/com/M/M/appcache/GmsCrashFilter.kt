/*
 * Crash filter that first asks the chained nextHandler, then claims IllegalStateExceptions raised
 * from com.google.android.gms code. A crash qualifies when its message contains "Results have
 * already been set" or its stack trace names one of four listed methods. Returning true marks the
 * crash as handled; every other case returns false.
 */
package com.M.M.appcache

import com.android.absbase.helper.CrashHelper

class GmsCrashFilter : CrashHelper.Filter {

    var nextHandler: CrashHelper.Filter? = null

    override fun handle(thread: Thread, throwable: Throwable): Boolean {
        nextHandler?.let {
            if (it.handle(thread, throwable)) {
                return true
            }
        }

        if (throwable is IllegalStateException) {
            // An exception with no stack-trace text is never claimed.
            val stackTrace = CrashHelper.getStackTraceText(throwable) ?: return false

            val message = CrashHelper.getMessageText(throwable)

            if (message != null) {
                if (message.contains("Results have already been set") && stackTrace.contains("com.google.android.gms")) {
                    return true
                }
            }

            if (stackTrace.contains("com.google.android.gms.common.internal.zzbs.zza")
                    || stackTrace.contains("com.google.android.gms.common.internal.zzbo.zza")
                    || stackTrace.contains("com.google.android.gms.common.internal.hi.J")
                    || stackTrace.contains("com.google.android.gms.common.internal.li.J")) {
                return true
            }
        }
        return false
    }

}
