// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (play-services-ads), not served by Maven Central.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)
    }
}
