// Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (play-services-ads), not served by Maven Central.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Empty; the SDK initializes itself here.
     */
    @JvmStatic
    fun initialize(context: Context, appId: String) {}
}
