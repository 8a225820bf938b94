/*
 * Loads a Google Mobile Ads interstitial and shows it on request, passing its events to the BaseAd
 * base class. startLoad builds a request with the same debug test-device check, creates an
 * InterstitialAd in immersive mode, and routes close, failure, click, open and load through
 * companion helpers; the load passes the InterstitialAd object itself to onAdLoaded. showAd reads
 * adObject back and calls show on the main thread only when isValid holds and state equals 3.
 * Opening the interstitial is what reports it as shown.
 */
package com.ads.admob

import android.content.Context

import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialAd(context: Context) : BaseAd(), AdInterface {
    /**
     * Only the application context is kept, so no Activity passed to the constructor is retained.
     */
    private val context: Context = context.applicationContext

    override fun startLoad() {
        val builder = AdRequest.Builder()
        if (debug)
            builder.addTestDevice(AdUtils.deviceId)
        val adRequest = builder.build()
        // In debug builds a device that is not recognised as a test device makes startLoad throw
        // instead of loading.
        if (debug && !adRequest.isTestDevice(context)) {
            throw RuntimeException("admob add test device faild....")
        }
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = unitId
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                reportClosed(this@AdmobInterstitialAd)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Clearing the listener stops any further callbacks from the failed ad before the
                // error goes to the base class.
                interstitialAd.adListener = null
                reportError(this@AdmobInterstitialAd, AdUtils.getErrorMessage(errorCode))
            }

            override fun onAdLeftApplication() {
                reportClick(this@AdmobInterstitialAd)
            }

            // For interstitials, the open event is what triggers onShown.
            override fun onAdOpened() {
                reportOpened(this@AdmobInterstitialAd)
            }

            override fun onAdLoaded() {
                reportLoaded(this@AdmobInterstitialAd, interstitialAd)
            }

            override fun onAdClicked() {

            }

            override fun onAdImpression() {

            }
        }
        // Immersive mode is set before loadAd so that it is part of this load.
        interstitialAd.setImmersiveMode(true)
        interstitialAd.loadAd(adRequest)
    }

    /**
     * Only the listener is detached here; the SDK interstitial has no destroy call in this path.
     */
    override fun destroyAd(adObj: Any?) {
        if (adObj != null && adObj is InterstitialAd) {
            adObj.adListener = null
        }
    }

    override fun showAd() {
        val ad = adObject
        if (ad != null && ad is InterstitialAd) {
            // Both the validity check and state 3 must hold. show is posted to the main thread,
            // and if it throws, the stack trace is printed and this ad is destroyed.
            if (isValid && state == 3) {
                runOnMainThread(Runnable {
                    try {
                        ad.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        destroy()
                    }
                })
            }
        }
    }

    override fun getAdType(): Int {
        return 21
    }

    companion object {
        /**
         * The helpers take a nullable ad and do nothing when it is null.
         */
        private fun reportClosed(ad: AdmobInterstitialAd?) {
            ad?.onClosed()
        }

        private fun reportLoaded(ad: AdmobInterstitialAd?, adObj: Any) {
            ad?.onAdLoaded(adObj)
        }

        private fun reportError(ad: AdmobInterstitialAd?, errorMsg: String) {
            ad?.onAdError(errorMsg)
        }

        private fun reportOpened(ad: AdmobInterstitialAd?) {
            ad?.onShown()
        }

        private fun reportClick(ad: AdmobInterstitialAd?) {
            ad?.onClicked()
        }
    }
}
