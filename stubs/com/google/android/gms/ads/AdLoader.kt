// Stand-in for com.google.android.gms.ads.AdLoader of Google Mobile Ads (play-services-ads), not served by Maven Central.
// A load posts to the main thread and fills with a placeholder native ad of the first registered format (unified,
// app install, content), handed to its loaded listener before adListener.onAdLoaded; it fails with
// adListener.onAdFailedToLoad when its unit is in AdRequest.failUnits. No network.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(private val builder: Builder) {

    fun loadAd(request: PublisherAdRequest) {
        // The request, test devices included, is ignored here; the SDK sends it to fetch an ad.
        Handler(Looper.getMainLooper()).post {
            val listener = builder.adListener
            val error = AdRequest.failUnits[builder.adUnitId]
            when {
                error != null -> listener?.onAdFailedToLoad(error)
                // Always the first registered of unified, app install and content here; the SDK
                // serves whichever requested format fills.
                builder.unifiedListener != null -> builder.unifiedListener!!.onUnifiedNativeAdLoaded(UnifiedNativeAd(listener))
                builder.appInstallListener != null -> builder.appInstallListener!!.onAppInstallAdLoaded(NativeAppInstallAd(listener))
                builder.contentListener != null -> builder.contentListener!!.onContentAdLoaded(NativeContentAd(listener))
            }
            if (error == null) listener?.onAdLoaded()
        }
    }

    class Builder(context: Context, internal val adUnitId: String?) {
        internal var contentListener: NativeContentAd.OnContentAdLoadedListener? = null
        internal var appInstallListener: NativeAppInstallAd.OnAppInstallAdLoadedListener? = null
        internal var unifiedListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null

        fun forContentAd(listener: NativeContentAd.OnContentAdLoadedListener): Builder {
            contentListener = listener
            return this
        }

        fun forAppInstallAd(listener: NativeAppInstallAd.OnAppInstallAdLoadedListener): Builder {
            appInstallListener = listener
            return this
        }

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder {
            unifiedListener = listener
            return this
        }

        /**
         * Options are dropped here; the SDK applies them to the ads it loads.
         */
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(this)
    }
}
