package com.ads.cache.ripple.helper

import android.app.Activity

/** Tells the Audience Network's own screens apart from the app's. */
object AdHelper {
    fun isAdActivity(activity: Activity): Boolean = activity.javaClass.name.startsWith("com.facebook.ads.")
}
