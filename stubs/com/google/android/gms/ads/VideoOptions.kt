// Stand-in for com.google.android.gms.ads.VideoOptions of Google Mobile Ads (play-services-ads), not served by Maven Central.
package com.google.android.gms.ads

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = true

        fun setStartMuted(startMuted: Boolean): Builder {
            this.startMuted = startMuted
            return this
        }

        fun build(): VideoOptions = VideoOptions(startMuted)
    }
}
