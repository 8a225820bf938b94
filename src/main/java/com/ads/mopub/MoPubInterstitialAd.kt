/*
 * Wraps a MoPub interstitial: startLoad creates and loads one MoPubInterstitial bound to the
 * constructor's activity, and its listener forwards load, failure, show, dismiss and click to the
 * inherited callbacks. showAd later displays the loaded object on the main thread, and destroyAd
 * releases whichever interstitial it is handed.
 */
package com.ads.mopub

import android.app.Activity
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

/**
 * MoPub full screen ad.
 */
class MoPubInterstitialAd(mContext: Activity) : BaseAd(), AdInterface {

    private val activity: Activity = mContext

    override
    fun startLoad() {
        // unitId must be set before startLoad; a null value throws here.
        val mopubInterstitial = MoPubInterstitial(activity, unitId!!)
        if (debug) mopubInterstitial.setTesting(true)
        mopubInterstitial.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                onAdLoaded(mopubInterstitial)
            }

            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?
            ) {
                // The failed interstitial is unhooked and destroyed before onAdError, so it is not
                // kept.
                mopubInterstitial?.run {
                    setInterstitialAdListener(null)
                    destroy()
                }

                val error = errorCode?.toString() ?: "unknown"
                onAdError(error)
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                onShown()
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                onClosed()
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                onClicked()
            }

        })

        mopubInterstitial.load()
    }

    override
    fun destroyAd(nativeObject: Any?) {
        nativeObject?.let {
            // Objects of any other type are ignored.
            if (it is MoPubInterstitial) {
                it.setInterstitialAdListener(null)
                it.destroy()
            }
        }
    }

    override
    fun showAd() {
        // The ad is shown only when adObject is a MoPubInterstitial and state is exactly 3;
        // otherwise the call does nothing.
        adObject?.let { adObject ->
            if (adObject is MoPubInterstitial && state == 3) {
                runOnMainThread(object : Runnable {
                    override fun run() {
                        // An exception from show is printed and destroy() is called instead of
                        // letting it propagate.
                        try {
                            adObject.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            destroy()
                        }
                    }
                })
            }
        }
    }

    override
    fun getPriority(): Int {
        return 31
    }

    override fun getAdType(): Int = getPriority()

}
