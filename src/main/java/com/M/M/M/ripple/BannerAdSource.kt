/*
 * getBannerView may return null, so callers check it before inserting the view.
 */
package com.M.M.M.ripple

import android.view.View

/**
 * A banner ad: its view, put into an ad slot once filled.
 */
interface BannerAdSource {
    fun getBannerView(): View?
}
