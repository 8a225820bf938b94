/*
 * A banner source that never loads: startLoad reports an error at once, getBannerView returns
 * null, and the view and destroy hooks do nothing.
 */
package com.ads.amazon

import android.content.Context
import android.view.View
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BannerAdSource

class AmazonBannerAd(context: Context): BaseAd(), BannerAdSource {

    override fun startLoad() {

        onAdError("amazon not support...")
    }

    override fun getBannerView(): View? {
        return null
    }

    override fun getPriority(): Int {
        return 50
    }

    /**
     * The ad type reuses the priority, 50.
     */
    override fun getAdType(): Int = getPriority()

    override fun registerView(parentView: View, realClickView: View?, clickViews: List<View>?) {

    }

    override fun unregisterView() {

    }

    override fun destroyAd(nativeObject: Any?) {

    }
}
