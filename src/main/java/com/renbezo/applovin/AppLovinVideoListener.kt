package com.renbezo.applovin

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdVideoPlaybackListener

/**
 * Ignores both the start and the end of interstitial video playback, so playback progress never
 * reaches BaseAd.
 */
internal class AppLovinVideoListener : AppLovinAdVideoPlaybackListener {
    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {}
    override fun videoPlaybackEnded(
        appLovinAd: AppLovinAd,
        v: Double,
        b: Boolean
    ) {
    }
}
