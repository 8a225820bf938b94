// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (play-services-ads), not served by Maven Central.
// A load posts to the main thread and fills, or fails when its unit is in AdRequest.failUnits; show opens
// the placeholder AdActivity.
package com.google.android.gms.ads

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun setImmersiveMode(immersive: Boolean) {}

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            val error = AdRequest.failUnits[adUnitId]
            if (error != null) {
                adListener?.onAdFailedToLoad(error)
            } else {
                isLoaded = true
                adListener?.onAdLoaded()
            }
        }
    }

    fun show() {
        // isLoaded stays true after a show, so it can show again; the SDK's interstitial shows
        // once per load.
        if (!isLoaded) return
        AdActivity.showing = this
        context.startActivity(Intent(context, AdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        adListener?.onAdOpened()
    }
}
