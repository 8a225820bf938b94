/*
 * Loads a Facebook Audience Network full-screen interstitial and maps its listener events onto the
 * BaseAd callbacks. startLoad creates and loads the ad, and showAd can then display it. The
 * showRequested flag blocks repeated show calls until destroyAd clears it. Displayed, dismissed,
 * clicked, loaded and error events reach the adapter through the companion helpers, while the SDK
 * impression callback does nothing.
 */
package com.renbezo.ads.mediation.ripple.facebook

import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.android.absbase.helper.internal.HookApplication
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAdapter(context: Context) : BaseAd(), AdInterface {

    /**
     * This flag is set once a show has been scheduled and is cleared only in destroyAd. That
     * limits each ad to one show request.
     */
    private var showRequested = false

    /**
     * Prefers the HookApplication instance and falls back to the passed context when that returns
     * null.
     */
    private val appContext: Context = HookApplication.getInstance() ?: context

    companion object {
        fun handleDisplayed(adapter: FacebookInterstitialAdapter) {
            adapter.onShown()
        }

        fun notifyLoaded(adapter: FacebookInterstitialAdapter, nativeObject: Any) {
            adapter.onAdLoaded(nativeObject)
        }

        fun notifyFailed(adapter: FacebookInterstitialAdapter, errorMsg: String) {
            adapter.onAdError(errorMsg)
        }

        fun handleClicked(adapter: FacebookInterstitialAdapter) {
            adapter.onClicked()
        }

        fun handleDismissed(adapter: FacebookInterstitialAdapter) {
            adapter.onClosed()
        }
    }

    override fun startLoad() {
        // If the SDK is unsupported, the load fails straight away and no ad is created.
        if (!AdHelper.isSupported()) {
            notifyFailed(this, AdHelper.getUnsupportedError().errorMessage)
            return
        }

        val interstitialAd = InterstitialAd(appContext, unitId)
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                handleDisplayed(this@FacebookInterstitialAdapter)
            }

            override fun onInterstitialDismissed(ad: Ad) {
                handleDismissed(this@FacebookInterstitialAdapter)
            }

            override fun onError(ad: Ad, adError: AdError?) {
                // A failed ad is unhooked and destroyed before the failure is reported. A missing
                // error message becomes "unknown".
                if (interstitialAd != null) {
                    interstitialAd!!.setAdListener(null)
                    interstitialAd!!.destroy()
                }
                notifyFailed(this@FacebookInterstitialAdapter, adError?.errorMessage ?: "unknown")
            }

            override fun onAdLoaded(ad: Ad) {
                notifyLoaded(this@FacebookInterstitialAdapter, ad)
            }

            override fun onAdClicked(ad: Ad) {
                handleClicked(this@FacebookInterstitialAdapter)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Impressions are reported from onInterstitialDisplayed
            }
        })
        interstitialAd.loadAd()
    }

    override fun destroyAd(ad: Any?) {
        if (ad != null && ad is InterstitialAd) {
            ad.setAdListener(null)
            ad.destroy()
        }
        // The flag is reset here so a later load can be shown again.
        showRequested = false
    }

    override fun showAd() {
        val ad = adObject
        // All of these must hold: adObject is an InterstitialAd, no show is pending, isValid is
        // true and state equals 3. Otherwise the call is silently ignored.
        if (ad != null && ad is InterstitialAd && !showRequested && isValid && state == 3) {
            // show runs on the main thread. If it throws, the stack trace is printed and the
            // adapter destroys itself.
            runOnMainThread(Runnable {
                try {
                    ad.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy()
                }
            })
            // The flag is set right after posting, before show actually runs, so a second showAd
            // call in between is also ignored.
            showRequested = true
        }
    }

    override fun getAdType(): Int {
        return 11
    }
}
