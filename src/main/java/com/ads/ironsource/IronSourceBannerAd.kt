/*
 * Loads a single IronSource banner: construction triggers SDK init, startLoad creates a banner
 * layout and requests the placement named by unitId, and listener callbacks pass the result to
 * onAdLoaded or onAdError. The layout lives in bannerLayout, which getBannerView exposes and
 * destroyAd detaches, unhooks and clears.
 */
package com.ads.ironsource

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource
import com.android.absbase.ui.activity.Splash2Activity
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

/**
 * IronSource banner ad implementation.
 */
class IronSourceBannerAd(context: Context) : BaseAd(), BannerAdSource {

    private val appContext: Context = context.applicationContext

    private var bannerLayout: IronSourceBannerLayout? = null

    init {
        // Runs on every construction, so initSdk is called once per instance.
        BannerHolder.initSdk()
    }

    override fun setUnitId(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            // Load the default placement but keep the empty unit id.
            super.setUnitId("DefaultBanner")
            this.unitId = unitId
        } else {
            super.setUnitId(unitId)
        }
    }

    override fun startLoad() {
        // The banner is created against the activity from Splash2Activity.create(), not
        // appContext.
        bannerLayout = IronSource.createBanner(
            Splash2Activity.create(), ISBannerSize.S
        )

        bannerLayout?.setBannerListener(object : com.ironsource.mediationsdk.sdk.BannerListener {
            override fun onBannerAdLoadFailed(ironSourceError: com.ironsource.mediationsdk.logger.IronSourceError?) {
                val error = ironSourceError?.errorMessage ?: "unknown"
                BannerHolder.log("banner failed: $error")

                this@IronSourceBannerAd.onAdError(error)
            }

            override fun onBannerAdLoaded() {
                // If destroyAd has already cleared bannerLayout, the callback returns without
                // reporting anything.
                this@IronSourceBannerAd.onAdLoaded(bannerLayout ?: return)
            }
        })

        IronSource.loadBanner(bannerLayout, unitId)
    }

    override fun destroyAd(nativeObject: Any?) {
        // Detaches the layout from its parent only when that parent is a ViewGroup, before the
        // listener is cleared and the reference dropped.
        bannerLayout?.parent?.run {
            if (this is ViewGroup) {
                removeView(bannerLayout)
            }
        }

        bannerLayout?.setBannerListener(null)
        bannerLayout = null
    }

    override fun getBannerView(): View? = bannerLayout

    /**
     * Priority 100, which is also returned as the ad type.
     */
    override fun getPriority(): Int = 100

    override fun getAdType(): Int = getPriority()

}
