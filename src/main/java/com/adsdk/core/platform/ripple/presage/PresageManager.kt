/*
 * Starts the Presage SDK with the app key taken from the install tracker's config, and recognises
 * Presage's own activities. startPresage is called from each PresageInterstitialAd constructor, so
 * it runs once per ad construction. In debug builds it also posts a delayed task that logs the
 * advertising id.
 */
package com.adsdk.core.platform.ripple.presage

import android.app.Activity
import com.bumi.ads.core.InstallTracker
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogHelper
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DelayedTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.presage.EulaActivity
import io.presage.Presage
import io.presage.interstitial.ui.InterstitialActivity
import io.presage.interstitial.ui.InterstitialAndroid8RotableActivity
import io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity
import io.presage.mraid.browser.ShortcutActivity

object PresageManager {
    private val TAG = PresageManager::class.java.name
    /**
     * The debug flag is read once, when the object is first used.
     */
    private val debugEnabled = DebugChecker.isDebuggable()

    fun startPresage() {
        // The app key comes from the install tracker's config presageAppKey; null or empty leaves the SDK
        // unstarted.
        val uuid = InstallTracker.instance.config?.presageAppKey
        if (uuid.isNullOrEmpty()) {
            if (debugEnabled) {
                LogHelper.debug(TAG, "app key is null")
            }
            return
        }

        // The SDK is started with the global app context, so it does not depend on any caller's
        // context.
        val context = AppContext.getContext()
        // Because this runs on every successful call, each new PresageInterstitialAd starts the
        // SDK again.
        Presage.getInstance().start(uuid, context)
        if (debugEnabled) {
            DelayedTask.post(Runnable {
                val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                LogHelper.debug(TAG, "ggid: " + idInfo.id)
            })
        }
    }

    /**
     * Matches five Presage activity classes with is checks, so their subclasses match too.
     */
    fun isPresageActivity(activity: Activity): Boolean =
        activity is EulaActivity || activity is InterstitialActivity
                || activity is InterstitialAndroid8TransparentActivity
                || activity is InterstitialAndroid8RotableActivity
                || activity is ShortcutActivity
}
