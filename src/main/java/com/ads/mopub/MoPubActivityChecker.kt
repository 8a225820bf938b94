/*
 * Matches by class-name prefix, so any class in a com.mopub. package counts.
 */
package com.ads.mopub

import android.app.Activity

/** Tells MoPub's own screens apart from the app's. */
object MoPubActivityChecker {
    fun isMoPubActivity(activity: Activity): Boolean = activity.javaClass.name.startsWith("com.mopub.")
}
