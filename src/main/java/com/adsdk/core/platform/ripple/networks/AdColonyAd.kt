package com.adsdk.core.platform.ripple.networks

import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.adcolony.sdk.H
import com.adcolony.sdk.S
import com.adcolony.sdk.e

class AdColonyAd(context: Context) : BaseAd(), AdInterface {
    private val appContext: Context

    init {
        appContext = context.applicationContext
        // Each instance runs the network initializer when it is built.
        AdColonyInitializer.initAdColony()
    }

    override fun startLoad() {
        val listener = object : H() {
            override fun M(ad: S?) {
                // A null ad is dropped without reporting either a load or an error.
                if (ad != null) {
                    onAdLoaded(ad)
                }
            }

            override fun M(zoneId: e) {
                super.M(zoneId)
                // The superclass handler runs first, then the failure is reported as no fill.
                onAdError("no filled")
            }
        }

        val options = com.adcolony.sdk.k()
        com.adcolony.sdk.M.M(unitId!!, listener, options)
    }

    override fun showAd() {
        val ad = adObject
        // The ad is shown only in state 3; in any other state this returns without showing.
        if (ad is S && state == 3) {
            runOnMainThread {
                try {
                    ad.M()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy()
                }
            }
        }
    }

    override fun destroyAd(ad: Any?) {
        if (ad is S) {
            // Only objects of type S are released; anything else is ignored.
            ad.k()
        }
    }

    override fun getAdType() = 71
}
