package com.adsdk.core.platform.ripple.networks

import android.content.Context
import android.text.TextUtils
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.ads.ironsource.BannerHolder
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.k
import com.ironsource.mediationsdk.v.B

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
        val callback = object : B {
            override fun B() {
                BannerHolder.log("ready")
                // The wrapper itself is reported as the ad object; showing goes through static
                // IronSource calls, not adObject.
                onAdLoaded(this@IronSourceAd)
            }

            override fun a_(ironSourceError: k?) {
                val errMsg = ironSourceError?.M() ?: "unknown"
                BannerHolder.log("load failed: $errMsg")
                onAdError(errMsg)
            }

            override fun R() {
                BannerHolder.log("opened")
            }

            override fun e() {
                BannerHolder.log("show succeeded")
                onShown()
            }

            override fun W(ironSourceError: k?) {
                val errMsg = ironSourceError?.M() ?: "unknown"
                // Show failures are only logged; no error or destroy is reported.
                BannerHolder.log("show failed: $errMsg")
            }

            override fun U() {
                BannerHolder.log("clicked")
                onClicked()
            }

            override fun I() {
                BannerHolder.log("closed")
            }
        }
        // The callback is registered before the readiness check and the load, so load results
        // reach this instance.
        IronSource.M(callback)
        // If an interstitial is already ready, success is reported at once and no new load is
        // requested.
        if (IronSource.W()) {
            onAdLoaded(this)
        } else {
            IronSource.M()
        }
    }

    override fun showAd() {
        // The id is captured before posting, so the main-thread block uses the value from the time
        // of the call.
        val placementName = unitId
        runOnMainThread {
            try {
                // An empty id (see setUnitId) uses the call that takes no placement name.
                if (placementName.isNullOrEmpty()) {
                    IronSource.k()
                } else {
                    IronSource.M(placementName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                destroy()
            }
        }
    }

    override fun destroyAd(ad: Any?) {}

    override fun getAdType() = 101
}
