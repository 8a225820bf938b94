// Stand-in for com.google.android.gms.ads.formats.NativeContentAd of Google Mobile Ads (play-services-ads), not served by Maven Central.
// A placeholder content ad (see NativeAd) with a solid-colour logo.
package com.google.android.gms.ads.formats

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.AdListener

class NativeContentAd internal constructor(adListener: AdListener?) : NativeAd(adListener) {
    val logo: Image? = Image(ColorDrawable(Color.rgb(0x15, 0x65, 0xC0)), null)

    fun interface OnContentAdLoadedListener {
        fun onContentAdLoaded(contentAd: NativeContentAd)
    }
}
