// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions of Google Mobile Ads (play-services-ads), not served by Maven Central.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor() {
    class Builder {
        private val options = NativeAdOptions()

        /**
         * Every setter here ignores its argument; the SDK keeps each option for the ads AdLoader
         * loads.
         */
        fun setReturnUrlsForImageAssets(returnUrls: Boolean): Builder = this
        fun setImageOrientation(orientation: Int): Builder = this
        fun setRequestMultipleImages(multiple: Boolean): Builder = this
        fun setAdChoicesPlacement(placement: Int): Builder = this
        fun setVideoOptions(videoOptions: VideoOptions): Builder = this
        fun build(): NativeAdOptions = options
    }

    companion object {
        const val ADCHOICES_TOP_LEFT = 0
        const val ADCHOICES_TOP_RIGHT = 1
        const val ADCHOICES_BOTTOM_RIGHT = 2
        const val ADCHOICES_BOTTOM_LEFT = 3
        const val ORIENTATION_ANY = 0
        const val ORIENTATION_PORTRAIT = 1
        const val ORIENTATION_LANDSCAPE = 2
    }
}
