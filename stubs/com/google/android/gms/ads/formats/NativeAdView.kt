// Stand-in for com.google.android.gms.ads.formats.NativeAdView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// setNativeAd makes the asset views it was given clickable (a click reports onAdClicked and onAdLeftApplication to
// the loader's listener) and reports the impression; its MediaView shows the ad's image.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener

open class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var imageView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var logoView: View? = null
    var mediaView: MediaView? = null

    fun setNativeAd(ad: NativeAd) {
        bind(ad.images.firstOrNull()?.drawable) { ad.adListener }
    }

    protected fun bind(image: Drawable?, listener: () -> AdListener?) {
        mediaView?.background = image
        for (view in listOf(headlineView, imageView, bodyView, callToActionView, iconView, logoView, mediaView)) {
            view?.setOnClickListener { listener()?.onAdClicked(); listener()?.onAdLeftApplication() }
        }
        // Reported as soon as the ad is bound; the SDK records it only once the view is on screen.
        listener()?.onAdImpression()
    }
}
