/*
 * isInterstitialActivity uses an instanceof test, so subclasses of AdColony's interstitial
 * activity also match.
 */
package com.adsdk.core.platform.ripple.networks

import android.app.Activity
import com.adcolony.sdk.AdColonyInterstitialActivity

/**
 * AdColony's start and its activity check. The app's Config carries no AdColony app id, so there
 * is nothing to configure and initAdColony does nothing.
 */
object AdColonyInitializer {
    @JvmStatic
    fun initAdColony() {
    }

    @JvmStatic
    fun isInterstitialActivity(activity: Activity): Boolean = activity is AdColonyInterstitialActivity
}
