/*
 * Reports whether the app is debuggable by reading the FLAG_DEBUGGABLE bit of the application info
 * once and caching the answer.
 */
package com.android.absbase.utils

import android.content.pm.ApplicationInfo
import com.android.absbase.AppContext

object DebugChecker {

    private var cachedDebuggable: Boolean? = null

    @JvmStatic
    fun isDebuggable(): Boolean {
        // A null application info is cached as false.
        if (cachedDebuggable == null) {
            val appInfo = AppContext.getContext().applicationInfo
            cachedDebuggable = appInfo != null &&
                    (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
        return cachedDebuggable!!
    }

}
