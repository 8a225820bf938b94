/*
 * Gates the Facebook adapters on API level. isSupported compares SDK_INT with 15, and
 * getUnsupportedError builds a new AdError with code -1 on each call to report the refusal.
 */
package com.renbezo.ads.mediation.ripple.facebook

import android.os.Build
import com.facebook.ads.AdError

/**
 * Whether Audience Network can run here: it needs Android 4.0.3 (API 15) or later. The Facebook
 * adapters fail a load with getUnsupportedError's message otherwise.
 */
object AdHelper {
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 15

    @JvmStatic
    fun getUnsupportedError(): AdError = AdError(-1, "facebook not support...")
}
