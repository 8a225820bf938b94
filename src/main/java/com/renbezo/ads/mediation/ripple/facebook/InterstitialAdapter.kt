/*
 * Wraps a Facebook Audience Network NativeAd as a NativeAdSource, offering its text, rating and
 * image URLs for a host-built layout. startLoad loads the ad with its media cached and forwards
 * load, click, impression and error events through the companion helpers. The host then binds its
 * views with registerView and gets a MediaView from getContentView. Later, unregisterView and
 * unregisterView(mediaView) release them, and destroyAd frees the NativeAd itself. The content
 * getters return null or zero whenever adObject is not a NativeAd.
 */
package com.renbezo.ads.mediation.ripple.facebook

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd

class InterstitialAdapter(context: Context) : BaseAd(), NativeAdSource {

    companion object {
        /**
         * These helpers route listener events to the given adapter's inherited callbacks. In this
         * adapter, the SDK impression is what marks the ad as shown.
         */
        fun notifyLoaded(adapter: InterstitialAdapter, ad: Any) {
            adapter.onAdLoaded(ad)
        }

        fun notifyClicked(adapter: InterstitialAdapter) {
            adapter.onClicked()
        }

        fun onImpression(adapter: InterstitialAdapter) {
            adapter.onShown()
        }

        fun notifyFailed(adapter: InterstitialAdapter, errorMsg: String) {
            adapter.onAdError(errorMsg)
        }
    }

    private val appContext: Context = context.applicationContext

    override fun startLoad() {
        // If the SDK is unsupported, the load fails without building an ad.
        if (!AdHelper.isSupported()) {
            notifyFailed(this, AdHelper.getUnsupportedError().errorMessage)
            return
        }

        val nativeAd = NativeAd(appContext, unitId)
        nativeAd.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError?) {
                // A failed NativeAd is unhooked and destroyed before the error message, or
                // "unknown", is reported.
                if (nativeAd != null) {
                    nativeAd!!.setAdListener(null)
                    nativeAd!!.destroy()
                }
                notifyFailed(this@InterstitialAdapter, adError?.errorMessage ?: "unknown")
            }

            override fun onAdLoaded(ad: Ad) {
                notifyLoaded(this@InterstitialAdapter, ad)
            }

            override fun onAdClicked(ad: Ad) {
                notifyClicked(this@InterstitialAdapter)
            }

            override fun onLoggingImpression(ad: Ad) {
                onImpression(this@InterstitialAdapter)
            }
        })
        // MediaCacheFlag.ALL asks the SDK to precache all of the ad's media as part of the load.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL)
    }

    override fun destroyAd(nativeAd: Any?) {
        if (nativeAd != null && nativeAd is NativeAd) {
            nativeAd.setAdListener(null)
            nativeAd.destroy()
        }
    }

    override fun coverImageUrl(): String? {
        if (adObject is NativeAd) {
            val nativeAd = adObject as NativeAd
            // Returns null when the ad has no cover image, instead of reading a url from a null
            // image.
            if (nativeAd.adCoverImage != null) {
                return nativeAd.adCoverImage.url
            }
        }
        return null
    }

    /**
     * No drawables are supplied; images are offered only as URLs through iconUrl and
     * coverImageUrl.
     */
    override fun getIconDrawable(): Drawable? {
        return null
    }

    override fun iconUrl(): String? {
        if (adObject is NativeAd) {
            val nativeAd = adObject as NativeAd
            if (nativeAd.adIcon != null) {
                return nativeAd.adIcon.url
            }
        }
        return null
    }

    override fun getImageDrawable(): Drawable? {
        return null
    }

    override fun registerView(parentView: View, icon: View?, clickableViews: List<View>?) {
        super.registerView(parentView, icon, clickableViews)
        // Views are bound only when adObject is a NativeAd and isValid is true. The base
        // registration runs either way.
        if (adObject is NativeAd && isValid) {
            val nativeAd = adObject as NativeAd
            // Copies the caller's views and adds the icon only if it is not already there. For
            // example, views [title, button] with a separate icon give [title, button, icon].
            val clickableList = ArrayList<View>()
            if (clickableViews != null && !clickableViews.isEmpty()) {
                clickableList.addAll(clickableViews)
            }
            if (icon != null && !clickableList.contains(icon)) {
                clickableList.add(icon)
            }
            // The SDK then handles clicks on these views and reports them through onAdClicked.
            nativeAd.registerViewForInteraction(parentView, clickableList)
        }
    }

    override fun unregisterView() {
        super.unregisterView()
        // SDK click handling is unbound before closed is reported.
        if (adObject is NativeAd) {
            val nativeAd = adObject as NativeAd
            nativeAd.unregisterView()
        }
        onClosed()
    }

    override fun rating(): Float {
        if (adObject is NativeAd) {
            val nativeAd = adObject as NativeAd
            if (nativeAd.adStarRating != null) {
                // The SDK rating value is narrowed to Float; with no rating the result is 0.
                return nativeAd.adStarRating.value.toFloat()
            }
        }
        return 0f
    }

    override fun callToAction(): String? {
        return (adObject as? NativeAd)?.adCallToAction
    }

    override fun body(): String? {
        return (adObject as? NativeAd)?.adBody
    }

    override fun title(): String? {
        return (adObject as? NativeAd)?.adTitle
    }

    override fun getContentView(): View? {
        var mediaView: View? = null
        if (adObject is NativeAd) {
            val nativeAd = adObject as NativeAd
            // Each call creates a new MediaView, so each returned view needs its own release
            // through unregisterView(mediaView).
            val mediaView1 = MediaView(appContext)
            mediaView1.setNativeAd(nativeAd)
            // Playback events go to a listener that ignores them all.
            mediaView1.setListener(EmptyMediaViewListener())
            mediaView = mediaView1
        }
        return mediaView
    }

    override fun unregisterView(mediaView: View?) {
        // Only MediaView instances are released: each is removed from its parent, unhooked and
        // then destroyed.
        if (mediaView is MediaView) {
            if (mediaView.parent != null && mediaView.parent is ViewGroup) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            mediaView.setListener(null)
            mediaView.destroy()
        }
    }

    override fun getAdType(): Int {
        return 12
    }

    /**
     * Implements every MediaViewListener method with an empty body.
     */
    class EmptyMediaViewListener internal constructor() : MediaViewListener {

        override fun onPlay(mediaView: MediaView?) {}

        override fun onVolumeChange(mediaView: MediaView?, volume: Float) {}

        override fun onPause(mediaView: MediaView?) {}

        override fun onComplete(mediaView: MediaView?) {}

        override fun onEnterFullscreen(mediaView: MediaView?) {}

        override fun onExitFullscreen(mediaView: MediaView?) {}

        override fun onFullscreenBackground(mediaView: MediaView?) {}

        override fun onFullscreenForeground(mediaView: MediaView?) {}
    }
}
