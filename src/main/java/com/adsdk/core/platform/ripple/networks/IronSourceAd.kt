/*
 * Adapts the IronSource interstitial, which is driven entirely through static IronSource calls, to
 * BaseAd. startLoad installs a listener that forwards ready, load failure, show success and click
 * events to BaseAd. It then either reports at once or asks the SDK to load. unitId doubles as the
 * placement name that showAd passes to IronSource.
 */
package com.adsdk.core.platform.ripple.networks

import android.content.Context
import android.text.TextUtils
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.ads.ironsource.BannerHolder
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

class IronSourceAd(context: Context) : BaseAd(), AdInterface {
    private val appContext: Context

    init {
        this.appContext = context.applicationContext
        BannerHolder.initSdk()
    }

    override fun setUnitId(unitId: String) {
        // An empty id registers the default placement but keeps the stored id empty,
        // so showing falls back to the placement-less call
        if (TextUtils.isEmpty(unitId)) {
            super.setUnitId("DefaultInterstitial")
            this.unitId = unitId
        } else {
            super.setUnitId(unitId)
        }
    }

    override fun startLoad() {
        // Each startLoad installs a new listener through the single static IronSource setter.
        val callback = object : InterstitialListener {
            override fun onInterstitialAdReady() {
                BannerHolder.log("ready")
                // The adapter itself, not an SDK object, is reported as the loaded ad, because the
                // interstitial stays inside the IronSource SDK.
                onAdLoaded(this@IronSourceAd)
            }

            override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError?) {
                // A null error is reported as "unknown".
                val errMsg = ironSourceError?.errorMessage ?: "unknown"
                BannerHolder.log("load failed: $errMsg")
                onAdError(errMsg)
            }

            override fun onInterstitialAdOpened() {
                BannerHolder.log("opened")
            }

            override fun onInterstitialAdShowSucceeded() {
                BannerHolder.log("show succeeded")
                onShown()
            }

            // Show failures, opens and closes are only logged, so BaseAd gets no callback for
            // them.
            override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError?) {
                val errMsg = ironSourceError?.errorMessage ?: "unknown"
                BannerHolder.log("show failed: $errMsg")
            }

            override fun onInterstitialAdClicked() {
                BannerHolder.log("clicked")
                onClicked()
            }

            override fun onInterstitialAdClosed() {
                BannerHolder.log("closed")
            }
        }
        IronSource.setInterstitialListener(callback)
        // An interstitial that is already ready from an earlier load is reported immediately,
        // without a new request.
        if (IronSource.isInterstitialReady()) {
            onAdLoaded(this)
        } else {
            IronSource.loadInterstitial()
        }
    }

    override fun showAd() {
        // The placement is read before posting, so the main-thread block uses the id as it was
        // when showAd was called.
        val placementName = unitId
        runOnMainThread {
            try {
                if (placementName.isNullOrEmpty()) {
                    IronSource.showInterstitial()
                } else {
                    IronSource.showInterstitial(placementName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                destroy()
            }
        }
    }

    /**
     * There is no SDK object to release, because the loaded ad is this adapter.
     */
    override fun destroyAd(ad: Any?) {}

    override fun getAdType() = 101
}
