/*
 * An interstitial source that never loads: startLoad reports an error immediately, and showing,
 * view registration and destroy do nothing.
 */
package com.ads.amazon

import android.content.Context
import android.view.View
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd

class AmazonInterstitialAd(context: Context): BaseAd(), AdInterface {

    override fun startLoad() {

        onAdError("amazon not support...")
    }

    override fun showAd() {

    }

    override fun getPriority(): Int {
        return 51
    }

    /**
     * The ad type mirrors the priority, so both are 51.
     */
    override fun getAdType(): Int = getPriority()

    override fun registerView(parentView: View, realClickView: View?, clickViews: List<View>?) {

    }

    override fun unregisterView() {

    }

    override fun destroyAd(nativeObject: Any?) {

    }
}
