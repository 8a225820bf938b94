// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads), not served by Maven Central.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}
