/*
 * Checks an activity's class-name prefix to spot Audience Network screens, and writes a debug line
 * when the ad info is opened.
 */
package com.ads.cache.ripple.helper

import android.app.Activity
import com.android.absbase.helper.log.DebugLog

/** Tells the Audience Network's own screens apart from the app's, and logs taps on its ad info. */
object AdHelper {
    fun isAdActivity(activity: Activity): Boolean = activity.javaClass.name.startsWith("com.facebook.ads.")

    fun onAdInfoClick() {
        DebugLog.debug("AdHelper", "Audience Network ad info opened")
    }
}
