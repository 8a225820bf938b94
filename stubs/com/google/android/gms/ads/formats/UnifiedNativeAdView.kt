// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAdView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// Binds a UnifiedNativeAd as NativeAdView binds the other formats.
package com.google.android.gms.ads.formats

import android.content.Context

class UnifiedNativeAdView(context: Context) : NativeAdView(context) {
    fun setNativeAd(ad: UnifiedNativeAd) {
        bind(ad.images.firstOrNull()?.drawable) { ad.adListener }
    }
}
