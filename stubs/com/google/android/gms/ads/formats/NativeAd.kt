// Stand-in for com.google.android.gms.ads.formats.NativeAd of Google Mobile Ads (play-services-ads), not served by Maven Central.
// AdLoader fills it with plain placeholder assets: headline "Ad", a short body and call to action, and one
// solid-colour image (no URL); the ad view it is set on reports clicks and the impression to the loader's listener.
package com.google.android.gms.ads.formats

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.VideoController

abstract class NativeAd internal constructor(internal var adListener: AdListener?) {
    val headline: CharSequence? = "Ad"
    val body: CharSequence? = "A placeholder ad"
    val callToAction: CharSequence? = "Open"
    val images: List<Image> = listOf(Image(ColorDrawable(Color.rgb(0x55, 0x8B, 0x2F)), null))
    val videoController = VideoController()

    fun destroy() {
        adListener = null
    }

    class Image(val drawable: Drawable?, val uri: Uri?)
}
