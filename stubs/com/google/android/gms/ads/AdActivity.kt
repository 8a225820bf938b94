// Stand-in for com.google.android.gms.ads.AdActivity of Google Mobile Ads (play-services-ads), not served by Maven Central.
// It shows a plain "Ad" placeholder; a tap counts as a click, closing it reports onAdClosed.
package com.google.android.gms.ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class AdActivity : Activity() {
    private var ad: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = showing
        showing = null
        val placeholder = TextView(this)
        placeholder.text = "Ad"
        placeholder.gravity = Gravity.CENTER
        placeholder.setTextColor(Color.WHITE)
        placeholder.setBackgroundColor(Color.rgb(0x55, 0x8B, 0x2F))
        placeholder.setOnClickListener { ad?.adListener?.onAdClicked(); ad?.adListener?.onAdLeftApplication() }
        setContentView(placeholder)
    }

    override fun onDestroy() {
        super.onDestroy()
        ad?.adListener?.onAdClosed()
    }

    companion object {
        internal var showing: InterstitialAd? = null
    }
}
