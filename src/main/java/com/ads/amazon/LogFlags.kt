/*
 * The answer is taken from DebugChecker on every call and never cached.
 */
package com.ads.amazon

import com.android.absbase.utils.DebugChecker

/** Amazon's logging is on in debuggable builds only. */
object LogFlags {
    fun isEnabled(): Boolean = DebugChecker.isDebuggable()
}
