// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd of Google Mobile Ads (play-services-ads), not served by Maven Central.
// A placeholder app-install ad (see NativeAd) with a solid-colour icon and no rating.
package com.google.android.gms.ads.formats

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.AdListener

class NativeAppInstallAd internal constructor(adListener: AdListener?) : NativeAd(adListener) {
    val icon: Image? = Image(ColorDrawable(Color.rgb(0x15, 0x65, 0xC0)), null)
    val starRating: Double? = null

    fun interface OnAppInstallAdLoadedListener {
        fun onAppInstallAdLoaded(appInstallAd: NativeAppInstallAd)
    }
}
