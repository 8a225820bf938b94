/*
 * Adapts the Presage interstitial to BaseAd. Construction starts the Presage SDK through
 * PresageManager. startLoad builds a PresageInterstitial for unitId on an Activity and registers a
 * callback that forwards load, display and error events to BaseAd. showAd then shows the stored
 * object on the main thread once it reports loaded. Every callback logs only when BaseAd's debug
 * flag is set, and several callbacks do nothing else.
 */
package com.adsdk.core.platform.ripple.presage

import android.app.Activity
import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.android.absbase.helper.log.LogHelper
import com.android.absbase.ui.activity.Splash2Activity
import io.presage.common.AdConfig
import io.presage.interstitial.PresageInterstitial
import io.presage.interstitial.PresageInterstitialCallback

class PresageInterstitialAd(context: Context) : BaseAd(), AdInterface {
    private val tag: String
    private val appContext: Context

    init {
        // The class name serves as the log tag for every callback message.
        tag = PresageInterstitialAd::class.java.name
        appContext = context.applicationContext
        PresageManager.startPresage()
    }

    override fun startLoad() {
        var ctx: Context? = appContext
        // The interstitial needs an Activity, not the application context
        if (ctx !is Activity) {
            ctx = Splash2Activity.create()
        }
        // unitId!! throws if no unit id was set before loading.
        val config = AdConfig(unitId!!)
        val ad = PresageInterstitial(ctx as Activity, config)

        ad.setInterstitialCallback(object : PresageInterstitialCallback {
            // This callback only logs and does not tell BaseAd, so a not-loaded event on its own
            // neither completes nor fails the load.
            override fun onAdNotLoaded() {
                if (debug) {
                    LogHelper.info(tag, "on ad not loaded")
                }
            }

            override fun onAdLoaded() {
                if (debug) {
                    LogHelper.info(tag, "on ad loaded")
                }
                // Called with an argument, this resolves to BaseAd's onAdLoaded rather than the
                // callback's parameterless one, and it hands over the PresageInterstitial that
                // showAd expects in adObject.
                onAdLoaded(ad)
            }

            override fun onAdNotAvailable() {
                if (debug) {
                    LogHelper.info(tag, "on ad not available")
                }
                onAdError("on ad not available")
            }

            override fun onAdAvailable() {
                if (debug) {
                    LogHelper.info(tag, "on ad available")
                }
            }

            override fun onAdError(errorCode: Int) {
                if (debug) {
                    LogHelper.info(tag, "on ad error $errorCode")
                }
                // Each error code maps to a fixed message. For example, code 1 gives "phone not
                // connected to internet", and any code outside 0 to 5 gives "unknown".
                val errorMsg = when (errorCode) {
                    0 -> "load failed"
                    1 -> "phone not connected to internet"
                    2 -> "ad disabled"
                    3 -> "various error (configuration file not synced)"
                    4 -> "ad expires in 4 hours if it was not shown"
                    5 -> "start method not called"
                    else -> "unknown"
                }
                // A String argument selects BaseAd's onAdError rather than this Int overload, so
                // the call does not recurse.
                onAdError(errorMsg)
            }

            override fun onAdClosed() {
                if (debug) {
                    LogHelper.info(tag, "on ad closed")
                }
            }

            override fun onAdDisplayed() {
                if (debug) {
                    LogHelper.info(tag, "on ad displayed")
                }
                // Only a display event reports the ad as shown.
                onShown()
            }
        })
        // load is called only after the callback is set, so every load event reaches it.
        ad.load()
    }

    override fun showAd() {
        val ad = adObject
        if (ad is PresageInterstitial) {
            runOnMainThread {
                try {
                    // A show before loading is skipped silently; any exception tears the ad down
                    // through destroy.
                    if (ad.isLoaded) ad.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy()
                }
            }
        }
    }

    /**
     * This adapter has nothing to release.
     */
    override fun destroyAd(ad: Any?) {}

    override fun getAdType(): Int = 91
}
