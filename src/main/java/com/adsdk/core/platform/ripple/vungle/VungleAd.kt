/*
 * Fails every load at once with a fixed error message; showAd and destroyAd do nothing, and the ad
 * type is 61.
 */
package com.adsdk.core.platform.ripple.vungle

import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd

class VungleAd(context: Context) : BaseAd(), AdInterface {
    override fun startLoad() {
        onAdError("vungle not support...")
    }

    override fun showAd() {}

    override fun destroyAd(ad: Any?) {}

    override fun getAdType() = 61
}
