/*
 * Loads an AppLovin banner into an AppLovinAdView and reports its lifecycle through the BaseAd
 * callbacks. startLoad needs AppLovinManager.sdk; it builds the view, attaches load, display,
 * click and video listeners, then requests the next ad. A received ad makes the view the loaded ad
 * object, which getBannerView returns and destroyAd later detaches and destroys. The rendered flag
 * lets onShown fire once per instance.
 */
package com.renbezo.applovin

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize

class AppLovinBannerAd constructor(context: Context) : BaseAd(), BannerAdSource {
    private val appContext: Context? = context.applicationContext
    override fun getAdType(): Int {
        return 40
    }

    override fun setUnitId(unitId: String) {
        // An empty ID hands the base setter the literal string "null", then writes the empty value
        // back into unitId, so renderAd later gets the empty ID.
        if (TextUtils.isEmpty(unitId)) {
            super.setUnitId("null")
            this.unitId = unitId
        } else {
            super.setUnitId(unitId)
        }
    }

    override fun startLoad() {
        // The sdk getter creates the SDK on first use; it stays null without an AppLovin key, and
        // the load then fails at once.
        if (AppLovinManager.sdk == null) {
            onAdError("applovin not init...")
            return
        }
        val adView: AppLovinAdView =
            AppLovinAdView(
                AppLovinManager.sdk,
                AppLovinAdSize.BANNER, appContext
            )
        adView.setAdLoadListener(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // The ad is rendered into the view before onAdLoaded, so the view handed over
                // already holds it.
                adView.renderAd(ad, unitId)
                onAdLoaded(adView)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                // No ad object was handed over, so destroyAd will never see this view; it is
                // destroyed here instead.
                adView.destroy()
                onAdError("errorCode$errorCode")
            }
        })
        adView.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(ad: AppLovinAd) {
                // rendered is never reset, so later displays from the same instance do not report
                // onShown again.
                if (!rendered) {
                    onShown()
                    rendered = true
                }
            }

            override fun adHidden(ad: AppLovinAd) {}
        })
        adView.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(appLovinAd: AppLovinAd?) {
                onClicked()
            }
        })
        adView.setAdVideoPlaybackListener(AppLovinBannerVideoListener())
        adView.loadNextAd()
    }

    private var rendered = false


    override fun destroyAd(ad: Any?) {
        if (ad is AppLovinAdView) {
            // The view is detached from its parent and its listeners are cleared before destroy.
            if (ad.parent is ViewGroup) (ad.parent as ViewGroup).removeView(ad)
            ad.setAdLoadListener(null)
            ad.setAdDisplayListener(null)
            ad.setAdClickListener(null)
            ad.destroy()
        }
    }

    override fun registerView(parentView: View, view: View?, list: List<View>?) {
        super.registerView(parentView, view, list)
    }

    override fun unregisterView() {
        super.unregisterView()
        // Unregistering the view is reported as the banner closing.
        onClosed()
    }

    override fun getBannerView(): View? {
        // Null until a load succeeds, because adObject is an AppLovinAdView only after
        // onAdLoaded.
        return if (adObject is AppLovinAdView) adObject as AppLovinAdView else null
    }
}
