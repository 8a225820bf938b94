// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (play-services-ads), not served by Maven Central.
// Sizes are in dp; a width of -1 is the full screen width, a height of -2 the smart banner's 50 dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {

    fun getWidthInPixels(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return if (width == -1) metrics.widthPixels else (width * metrics.density + 0.5f).toInt()
    }

    fun getHeightInPixels(context: Context): Int {
        // Always 50 dp here; the SDK picks 32, 50 or 90 dp by screen height.
        val dp = if (height == -2) 50 else height
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)
    }
}
