/*
 * Loads a Facebook Audience Network banner into an AdView and passes its events on to the BaseAd
 * lifecycle. startLoad builds and loads the view, and its listener forwards load, click and error
 * events through the companion helpers. Shown and closed are raised from registerView and
 * unregisterView instead of from the SDK. getBannerView returns the AdView held in adObject, and
 * destroyAd detaches that view from any parent before releasing it.
 */
package com.renbezo.ads.mediation.ripple.facebook

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class BannerAdapter(context: Context) : BaseAd(), BannerAdSource {

    /**
     * These helpers let the anonymous listener call the inherited callbacks on the given adapter.
     */
    companion object {
        fun notifyLoaded(banner: BannerAdapter, ad: Any) {
            banner.onAdLoaded(ad)
        }

        fun notifyClicked(banner: BannerAdapter) {
            banner.onClicked()
        }

        fun notifyFailed(banner: BannerAdapter, errorMsg: String) {
            banner.onAdError(errorMsg)
        }
    }

    /**
     * The application context is used so the AdView does not hold on to the caller's context.
     */
    private val appContext: Context = context.applicationContext

    private var adSize = AdSize.RECTANGLE_HEIGHT_250

    init {
        // This replaces the initial height constant, so every AdView built here uses a 300 by 250
        // size.
        adSize = AdSize(300, 250)
    }

    override fun startLoad() {
        // When AdHelper reports the SDK as unsupported, the failure is reported at once and no
        // view is created.
        if (!AdHelper.isSupported()) {
            notifyFailed(this, AdHelper.getUnsupportedError().errorMessage)
            return
        }
        val adView = AdView(appContext, unitId, adSize)
        adView.setAdListener(object : AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                // On error the view is unhooked and destroyed before the failure is reported, so
                // it sends no further callbacks here. A missing error message becomes "unknown".
                if (adView != null) {
                    adView!!.setAdListener(null)
                    adView!!.destroy()
                }
                notifyFailed(this@BannerAdapter, adError?.errorMessage ?: "unknown")
            }

            override fun onAdLoaded(ad: Ad) {
                notifyLoaded(this@BannerAdapter, ad)
            }

            override fun onAdClicked(ad: Ad) {
                notifyClicked(this@BannerAdapter)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Impressions are reported from registerView
            }
        })
        adView.loadAd()
    }

    override fun registerView(parentView: View, icon: View?, clickableViews: List<View>?) {
        // Shown is reported after the base registration, once the host attaches the view.
        super.registerView(parentView, icon, clickableViews)
        onShown()
    }

    override fun unregisterView() {
        super.unregisterView()
        onClosed()
    }

    override fun destroyAd(nativeAd: Any?) {
        // Only AdView objects are released; null or any other type is ignored.
        if (nativeAd != null && nativeAd is AdView) {
            // The view is removed from its parent first so a destroyed view does not stay in the
            // layout.
            if (nativeAd.parent != null && nativeAd.parent is ViewGroup) {
                (nativeAd.parent as ViewGroup).removeView(nativeAd)
            }
            nativeAd.setAdListener(null)
            nativeAd.destroy()
        }
    }

    override fun getBannerView(): View? {
        // Returns null whenever adObject is null or not an AdView.
        if (adObject != null && adObject is AdView) {
            return adObject as AdView
        }
        return null
    }

    override fun getAdType(): Int {
        return 10
    }
}
