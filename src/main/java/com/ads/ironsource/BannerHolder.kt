/*
 * Shared IronSource setup for the banner source: initSdk starts the SDK with the configured app
 * key, log writes debug output, and isControllerActivity recognises the SDK's own activities. One
 * DEBUG flag, fixed when the object is first used, gates all logging and the integration check.
 */
package com.ads.ironsource

import android.app.Activity
import com.bumi.ads.core.AdDebugFlags
import com.bumi.ads.core.InstallTracker
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.DebugChecker
import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.ControllerActivity
import com.ironsource.sdk.controller.InterstitialActivity
import com.ironsource.sdk.controller.OpenUrlActivity

object BannerHolder {

    private val TAG: String = BannerHolder::class.java.name

    /**
     * Always true in a debuggable build; otherwise it takes the value of
     * AdDebugFlags.debugLogEnabled once, at initialisation.
     */
    private val DEBUG: Boolean = run {
        if (!DebugChecker.isDebuggable()) AdDebugFlags.debugLogEnabled else true
    }

    @JvmStatic
    fun initSdk() {
        // The config's ironSourceAppKey serves as the app key. A missing config or an empty value skips
        // init entirely.
        val appKey = InstallTracker.getInstance().config?.ironSourceAppKey
        if (appKey.isNullOrEmpty()) {
            if (DEBUG) {
                DebugLog.debug(TAG, "app key is null")
            }
        } else {
            val activity = Splash2Activity.create()
            // Both the interstitial and banner units are requested in the same init call.
            IronSource.init(
                activity,
                appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER
            )

            if (DEBUG) {
                com.ironsource.mediationsdk.integration.IntegrationHelper.validateIntegration(activity)
            }
        }
    }

    @JvmStatic
    fun isControllerActivity(activity: Activity): Boolean {
        // Uses non-short-circuit or, so all three type checks run; the result is true if the
        // activity is any of the three IronSource SDK activities.
        return (activity is ControllerActivity) or (activity is InterstitialActivity) or
                    (activity is OpenUrlActivity)
    }

    @JvmStatic
    fun log(msg: String) {
        if (DEBUG) DebugLog.debug(TAG, msg)
    }

}
