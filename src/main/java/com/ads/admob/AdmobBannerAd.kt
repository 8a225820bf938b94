/*
 * Loads a Google Mobile Ads banner view and passes its lifecycle to the BaseAd base class through
 * small companion helpers. startLoad builds a request, creates a new AdView with the chosen size
 * and unit id, and attaches a listener that forwards close, failure, click and the first load. On
 * load the AdView itself is handed to onAdLoaded, and getBannerView later returns adObject when it
 * is an AdView. destroyAd takes such a view back, detaches it and destroys it, and registerView
 * reports the ad as shown once the base registration is done.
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
import com.google.android.gms.ads.AdView

class AdmobBannerAd : BaseAd, BannerAdSource {
    private val context: Context
    /**
     * startLoad reads this when it builds each AdView, so the size has to be chosen at
     * construction, before any load.
     */
    private var adSize: AdSize = AdSize.SMART_BANNER

    constructor(context: Context) {
        // Only the application context is kept, so this object does not hold on to an Activity
        // passed in by the caller.
        this.context = context.applicationContext
    }

    constructor(context: Context, fixedSize: Byte) {
        this.context = context.applicationContext
        adSize = AdSize(340, 320)// fixed size instead of the smart banner
    }

    override fun startLoad() {
        val builder = AdRequest.Builder()
        // In debug builds the request must recognise this device as a test device; if it does not,
        // loading stops with a RuntimeException instead of requesting live ads.
        if (debug)
            builder.addTestDevice(AdUtils.deviceId)
        val adRequest = builder.build()
        if (debug && !adRequest.isTestDevice(context)) {
            throw RuntimeException("admob add test device faild....")
        }
        // Each startLoad creates a fresh AdView, and the listener below captures it, so every
        // callback refers to the view from this load.
        val adView = AdView(context)
        adView.adSize = adSize
        adView.adUnitId = unitId
        adView.adListener = object : AdListener() {
            // Per-listener flag: the first onAdLoaded reports the view, and later onAdLoaded calls
            // for the same view are ignored.
            private var loaded = false
            override fun onAdClosed() {
                reportClosed(this@AdmobBannerAd)
            }

            // The listener is cleared and the view destroyed before the error is reported, so this
            // failed view sends no further callbacks.
            override fun onAdFailedToLoad(errorCode: Int) {
                if (adView != null) {
                    adView.adListener = null
                    adView.destroy()
                }
                reportError(this@AdmobBannerAd, AdUtils.getErrorMessage(errorCode))
            }

            // Leaving the application is the event that is counted as a click.
            override fun onAdLeftApplication() {
                reportClick(this@AdmobBannerAd)
            }

            override fun onAdOpened() {

            }

            override fun onAdLoaded() {
                if (!loaded) {
                    loaded = true
                    // The view is taken out of any current parent before it is handed over,
                    // because a View that already has a parent cannot be added to another
                    // container.
                    var parent = adView.parent
                    if(null != parent && parent is ViewGroup) {
                        parent.removeView(adView)
                    }
                    reportLoaded(this@AdmobBannerAd, adView)
                }
            }
        }
        adView.loadAd(adRequest)
    }

    /**
     * Only an AdView is handled; null or any other object is ignored. The view is removed from its
     * parent, its listener is cleared, and then it is destroyed.
     */
    override fun destroyAd(adObj: Any?) {
        if (adObj != null && adObj is AdView) {
            val parent = adObj.parent
            if(null != parent && parent is ViewGroup) {
                parent.removeView(adObj)
            }
            adObj.adListener = null
            adObj.destroy()
        }
    }

    override fun registerView(parent: View, adParent: View?, views: List<View>?) {
        super.registerView(parent, adParent, views)
        // The banner counts as shown at registration, after the base class has done its own
        // registration.
        onShown()
    }

    override fun getBannerView(): View? {
        val ad = adObject
        if (ad != null && ad is AdView) {
            return ad as View
        }
        return null
    }

    override fun getAdType(): Int {
        return 20
    }

    /**
     * Static helpers that forward listener events to the given ad's base-class callbacks.
     */
    companion object {
        private fun reportClosed(ad: AdmobBannerAd) {
            ad.onClosed()
        }

        private fun reportLoaded(ad: AdmobBannerAd, adObj: Any) {
            ad.onAdLoaded(adObj)
        }

        private fun reportError(ad: AdmobBannerAd, errorMsg: String) {
            ad.onAdError(errorMsg)
        }

        private fun reportClick(ad: AdmobBannerAd) {
            ad.onClicked()
        }
    }
}
