/*
 * AdRequest's LoadListener passes cached ads of this type to AdCache.destroy.
 */
package com.M.M.M.ripple

/**
 * A full-screen (interstitial or rewarded) ad, shown by showAd once filled.
 */
interface AdInterface {
    fun showAd()
}
