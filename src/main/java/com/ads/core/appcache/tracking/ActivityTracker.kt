/*
 * One process-wide instance holds this state as public mutable fields without locking, so callers
 * share and change it directly. The icon is exposed only through getCachedIcon, as a Reference
 * whose result callers must check for null.
 */
package com.ads.core.appcache.tracking

import android.app.Activity
import android.graphics.Bitmap
import java.lang.ref.Reference

/**
 * What the ad screen takes over from the app's task: whether tracking is on, whether the ad
 * screen may be closed by a slide, the app's tracked activities, and the label and icon of the
 * task's recents entry.
 */
class ActivityTracker private constructor() {
    @JvmField
    var enabled = false
    @JvmField
    var slideCloseEnabled = true
    @JvmField
    val activities = ArrayList<Activity>()
    @JvmField
    var managedTaskLabel: String? = null
    private var cachedIcon: Reference<Bitmap>? = null

    fun getCachedIcon(): Reference<Bitmap>? = cachedIcon

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance(): ActivityTracker = instance
    }
}
