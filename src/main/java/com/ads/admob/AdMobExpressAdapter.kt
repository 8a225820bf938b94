/*
 * Loads one Google Mobile Ads native express view and reports what happens to it through the
 * callbacks inherited from BaseAd. startLoad builds the request, checks the test device in debug
 * builds, creates a NativeExpressAdView at adSize and attaches a listener. The listener forwards
 * load, failure, leave-application and close events to onAdLoaded, onAdError, onClicked and
 * onClosed. onAdLoaded receives the view itself, and getBannerView returns adObject only when it
 * is such a view. destroyAd detaches and destroys that view, and registerView and unregisterView
 * add onShown and onClosed after the base behaviour.
 */
package com.ads.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.NativeExpressAdView

class AdMobExpressAdapter(context: Context) : BaseAd(), BannerAdSource {

    /**
     * This body runs after the primary constructor and the property initializers, so 340x320
     * replaces the 280x250 default before any load. The size argument is not read.
     */
    constructor(context: Context, size: Byte) : this(context) {
        adSize = AdSize(340, 320)
    }

    private val appContext: Context = context.applicationContext
    private var adSize = AdSize(280, 250)

    override fun startLoad() {
        val adRequestBuilder = AdRequest.Builder()
        if (debug) {
            adRequestBuilder.addTestDevice(AdUtils.deviceId)
        }
        val adRequest = adRequestBuilder.build()
        // In debug builds the built request must recognise this device as a test device; if it
        // does not, loading stops with a RuntimeException before any view is created.
        if (debug && !adRequest.isTestDevice(appContext)) {
            throw RuntimeException("admob add test device faild....")
        }

        val bannerAdView = NativeExpressAdView(appContext)
        bannerAdView.adSize = adSize
        bannerAdView.adUnitId = unitId
        bannerAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The view is detached from any earlier parent before it is handed on, so the
                // receiver can add it to its own container; a view can have only one parent.
                val parent = bannerAdView.parent
                if (null != parent && parent is ViewGroup) {
                    parent.removeView(bannerAdView)
                }
                this@AdMobExpressAdapter.onAdLoaded(bannerAdView)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                if (null != bannerAdView) {
                    // The listener is cleared before destroy, so the dead view no longer calls
                    // back into this adapter. The numeric code is then turned into a message by
                    // AdUtils.
                    bannerAdView.adListener = null
                    bannerAdView.destroy()
                }
                onAdError(AdUtils.getErrorMessage(errorCode))
            }

            override fun onAdOpened() {

            }

            override fun onAdLeftApplication() {
                onClicked()
            }

            override fun onAdClosed() {
                onClosed()
            }
        }
        bannerAdView.loadAd(adRequest)
    }

    override fun destroyAd(adObject: Any?) {

        // Null and objects of any other type are ignored.
        if (null != adObject && adObject is NativeExpressAdView) {
            val ad = adObject as? NativeExpressAdView

            val parent = ad?.parent
            if (null != parent && parent is ViewGroup) {
                parent.removeView(ad)
            }

            ad?.adListener = null
            ad?.destroy()
        }
    }

    override fun registerView(container: View, socialContext: View?, clickableViews: List<View>?) {
        super.registerView(container, socialContext, clickableViews)
        onShown()
    }

    override fun unregisterView() {
        super.unregisterView()
        onClosed()
    }

    override fun getBannerView(): View? {
        val adObject = adObject
        if (null != adObject && adObject is NativeExpressAdView) {
            return adObject
        }
        return null
    }

    override fun getAdType(): Int {
        return 22
    }
}
