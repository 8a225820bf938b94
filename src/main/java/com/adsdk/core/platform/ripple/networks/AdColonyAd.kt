/*
 * Wraps an AdColony interstitial in the BaseAd contract. Construction runs AdColonyInitializer.
 * startLoad requests an interstitial for unitId and reports either the filled AdColonyInterstitial
 * through onAdLoaded or the error "no filled" through onAdError. showAd then expects adObject to
 * hold that same AdColonyInterstitial and shows it on the main thread.
 */
package com.adsdk.core.platform.ripple.networks

import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

class AdColonyAd(context: Context) : BaseAd(), AdInterface {
    private val appContext: Context

    init {
        appContext = context.applicationContext
        AdColonyInitializer.initAdColony()
    }

    override fun startLoad() {
        val listener = object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial?) {
                // A filled request that arrives with a null ad reports neither success nor error.
                if (ad != null) {
                    onAdLoaded(ad)
                }
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                super.onRequestNotFilled(zone)
                onAdError("no filled")
            }
        }

        val options = com.adcolony.sdk.k()
        // unitId!! throws if no unit id was set before loading.
        AdColony.requestInterstitial(unitId!!, listener, options)
    }

    override fun showAd() {
        val ad = adObject
        // Showing needs both an AdColonyInterstitial and state equal to 3; otherwise the call does
        // nothing.
        if (ad is AdColonyInterstitial && state == 3) {
            runOnMainThread {
                try {
                    ad.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A show that throws tears the ad down through destroy.
                    destroy()
                }
            }
        }
    }

    override fun destroyAd(ad: Any?) {
        if (ad is AdColonyInterstitial) {
            // Only objects of type AdColonyInterstitial are released; anything else is ignored.
            ad.k()
        }
    }

    override fun getAdType() = 71
}
