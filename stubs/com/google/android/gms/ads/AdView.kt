// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// A load posts to the main thread and fills the view with a plain "Ad" placeholder, or fails when its unit is
// in AdRequest.failUnits.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

open class AdView(context: Context) : FrameLayout(context) {
    lateinit var adSize: AdSize
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /**
     * Never reads adSize or request; the SDK throws when adSize or adUnitId is unset before
     * loading.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            val error = AdRequest.failUnits[adUnitId]
            if (error != null) {
                adListener?.onAdFailedToLoad(error)
            } else {
                removeAllViews()
                val placeholder = TextView(context)
                placeholder.text = "Ad"
                placeholder.gravity = Gravity.CENTER
                placeholder.setTextColor(Color.WHITE)
                placeholder.setBackgroundColor(Color.rgb(0x55, 0x8B, 0x2F))
                addView(placeholder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                setOnClickListener { adListener?.onAdClicked(); adListener?.onAdLeftApplication() }
                adListener?.onAdLoaded()
            }
        }
    }

    fun destroy() {
        removeAllViews()
    }
}
