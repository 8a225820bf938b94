/*
 * Wraps a display.io placement as a rewarded BaseAd. Construction initialises the router,
 * startLoad registers eventListener under the unit ID and asks the Controller to load, showAd
 * shows on the main thread, and destroyAd unregisters. Only the ready, shown, no-ads and click
 * events reach BaseAd callbacks.
 */
package com.renbezo.dio

import android.content.Context
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import io.display.sdk.Controller
import io.display.sdk.ads.M.S
import io.display.sdk.k

/**
 * Callbacks reach eventListener only through DioEventRouter, keyed by adUnitId, so nothing fires until
 * startLoad has registered it.
 */
class DioRewardedAd constructor(context: Context) : BaseAd(), AdInterface {

    private val appContext: Context = context.applicationContext
    private var adUnitId = ""

    private val eventListener = object : k() {
        override fun x(placeId: String?) {
            super.x(placeId)
            // The ad object is this wrapper itself; showAd then shows by adUnitId rather than
            // through the ad object.
            onAdLoaded(this@DioRewardedAd)
        }

        override fun t(placeId: String?) {
            super.t(placeId)
            onShown()
        }

        override fun v(placeId: String?) {
            super.v(placeId)
            onAdError("no ads")
        }

        // Show failures, completion, rewards and close are received here but passed on nowhere, so
        // onClosed is never called from these events.
        override fun W(placeId: String?) {
            super.W(placeId)
        }

        override fun k(placeId: String?) {
            super.k(placeId)
            onClicked()
        }

        override fun M(unitId: String?) {
            super.M(unitId)
        }

        override fun M(unitId: String?, reward: S.M?) {
            super.M(unitId, reward)
        }

        override fun S(unitId: String?) {
            super.S(unitId)
        }
    }

    init {
        DioEventRouter.init()
    }

    override fun startLoad() {
        // unitId must be set before startLoad; it is copied so that showAd and destroyAd use the
        // same ID.
        adUnitId = unitId!!
        val controller = Controller.getInstance()
        DioEventRouter.register(adUnitId, eventListener)
        controller.k(adUnitId)
    }

    override fun destroyAd(ad: Any?) {
        // unregister removes the entry only while it still holds eventListener, so a newer ad under
        // the same unit ID keeps its routing.
        DioEventRouter.unregister(adUnitId, eventListener)
        // Cleared, so a showAd after destroy passes an empty ID.
        adUnitId = ""
    }

    override fun showAd() {
        runOnMainThread {
            try {
                Controller.getInstance().k(appContext, adUnitId)
            } catch (e: Exception) {
                e.printStackTrace()
                destroy()
            }
        }
    }

    override fun getAdType(): Int {
        return 81
    }
}
