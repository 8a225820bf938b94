/*
 * Wraps a MoPub banner view as a banner source: startLoad builds a fresh MoPubView per request and
 * reports load, failure and clicks through the inherited callbacks, while registerView and
 * unregisterView report showing and closing. getBannerView returns adObject when it is a
 * MoPubView, and destroyAd tears down whichever view it is handed.
 */
package com.ads.mopub

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBannerAd(context: Context) : BaseAd(), BannerAdSource {
    private val appContext: Context = context.applicationContext

    override
    fun startLoad() {
        val mopubView = MoPubView(appContext)
        // Test mode is enabled only when the inherited debug flag is set.
        if (debug) mopubView.setTesting(true)
        mopubView.adUnitId = unitId
        mopubView.setBannerAdListener(object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {
                // Results that arrive while state is 3, 4, 5 or 6 are dropped without any report.
                if (state == 3 || state == 4 || state == 5 || state == 6) {
                    // Ignore.
                } else {
                    onAdLoaded(mopubView)
                }
            }

            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                if (state == 3 || state == 4 || state == 5 || state == 6) {
                    // Ignore.
                } else {
                    // On failure the view is unhooked and destroyed before the error is reported,
                    // so the failed view is never kept.
                    mopubView?.run {
                        setBannerAdListener(null)
                        destroy()
                    }

                    val error = errorCode?.toString() ?: "unknown"
                    onAdError(error);
                }
            }

            override fun onBannerClicked(banner: MoPubView) {
                onClicked();
            }

            override fun onBannerExpanded(banner: MoPubView) {
                // do nothing.
            }

            override fun onBannerCollapsed(banner: MoPubView) {
                // do nothing.
            }

        })

        mopubView.loadAd()
    }

    override
    fun destroyAd(nativeObject: Any?) {
        nativeObject?.let {
            if (it is MoPubView) {
                (it.parent as? ViewGroup)?.run { removeView(it) }
                it.setBannerAdListener(null)
                it.destroy()
            }
        }
    }

    override
    fun getBannerView(): View? {
        return adObject as? MoPubView
    }

    override fun getPriority(): Int {
        return 30
    }

    override fun getAdType(): Int = getPriority()

    override fun registerView(parentView: View, realClickView: View?, clickViews: List<View>?) {
        super.registerView(parentView, realClickView, clickViews)

        onShown()
    }

    override fun unregisterView() {
        super.unregisterView()

        onClosed()
    }

}
