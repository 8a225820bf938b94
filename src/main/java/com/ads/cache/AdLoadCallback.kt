/*
 * AdRequest.LoadListener implements this to relay events to the caller's own callback. Only
 * onAdFailed carries a reason instead of the ad.
 */
package com.ads.cache

import com.M.M.M.ripple.Ad

/**
 * What one ad request reports: requested, cached (the ad's screen was closed), filled, shown,
 * failed and clicked.
 */
interface AdLoadCallback {
    fun onAdRequested()
    fun onAdCached(ad: Ad)
    fun onAdFilled(ad: Ad)
    fun onAdShown(ad: Ad)
    fun onAdFailed(error: String)
    fun onAdClicked(ad: Ad)
}
