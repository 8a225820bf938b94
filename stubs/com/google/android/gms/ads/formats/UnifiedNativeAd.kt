// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads (play-services-ads), not served by Maven Central.
// The same placeholder assets as NativeAd: headline "Ad", body, call to action, a solid-colour image and icon, no
// rating, no video.
package com.google.android.gms.ads.formats

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.VideoController

class UnifiedNativeAd internal constructor(internal var adListener: AdListener?) {
    val headline: String? = "Ad"
    val body: String? = "A placeholder ad"
    val callToAction: String? = "Open"
    val images: List<NativeAd.Image> = listOf(NativeAd.Image(ColorDrawable(Color.rgb(0x55, 0x8B, 0x2F)), null))
    val icon: NativeAd.Image? = NativeAd.Image(ColorDrawable(Color.rgb(0x15, 0x65, 0xC0)), null)
    val starRating: Double? = null
    val videoController = VideoController()

    fun destroy() {
        adListener = null
    }

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd)
    }
}
