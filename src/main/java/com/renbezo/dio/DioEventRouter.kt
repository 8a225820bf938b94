package com.renbezo.dio

import android.app.Activity
import com.bumi.ads.core.AdDebugFlags
import com.bumi.ads.core.InstallTracker
import com.android.absbase.AppContext
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.utils.DebugChecker
import io.display.sdk.Controller
import io.display.sdk.DioActivity
import io.display.sdk.DioTranslucentActivity
import io.display.sdk.ads.M.S
import io.display.sdk.k
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes display.io SDK events to per-unit listeners. A single routingListener is handed to the
 * Controller; each of its callbacks logs when debugging and then forwards the event to the
 * listener stored under the event's placement ID. Ads register before loading and unregister on
 * destroy, and init must run for any event to arrive. Init and init-error events are only logged.
 */
object DioEventRouter {

    private val logTag: String = DioEventRouter::class.java.name
    /**
     * Logging is on in debuggable builds or when the AdConfig debug flag is set; the value is
     * fixed when the object is first loaded.
     */
    private val debugEnabled: Boolean = DebugChecker.isDebuggable() || AdDebugFlags.AdConfig

    /**
     * Holds one listener per unit ID; registering the same ID again replaces the earlier listener.
     */
    private val listeners = ConcurrentHashMap<String, k>()


    /**
     * Each override calls super first and then looks up the placement's listener, so events for
     * unregistered IDs are dropped after logging.
     */
    private val routingListener = object : k() {
        override fun M(placeId: String?) {
            super.M(placeId)
            this@DioEventRouter.log("onAdCompleted: [" + placeId + "] ")
            listeners.get(placeId)?.M(placeId)
        }

        override fun k(placeId: String?) {
            super.k(placeId)
            this@DioEventRouter.log("onAdClick: [" + placeId + "] ")
            listeners.get(placeId)?.k(placeId)
        }

        // Init errors are logged but not forwarded, so individual ads never see them.
        override fun X(placeId: String?) {
            super.X(placeId)
            this@DioEventRouter.log("onInitError: [" + placeId + "] ")
        }

        override fun W(placeId: String?) {
            super.W(placeId)
            this@DioEventRouter.log("onAdFailedToShow: [" + placeId + "] ")
            listeners.get(placeId)?.W(placeId)
        }

        override fun M() {
            super.M()
            this@DioEventRouter.log("onInit")
        }

        override fun v(placeId: String?) {
            super.v(placeId)
            this@DioEventRouter.log("onNoAds: [" + placeId + "] ")
            listeners.get(placeId)?.v(placeId)
        }

        override fun M(placeId: String?, reward: S.M?) {
            super.M(placeId, reward)
            this@DioEventRouter.log("onRewardedVideoCompleted: [" + placeId + "] ")
            listeners.get(placeId)?.M(placeId, reward)
        }

        override fun t(placeId: String?) {
            super.t(placeId)
            this@DioEventRouter.log("onAdShown: [" + placeId + "] ")
            listeners.get(placeId)?.t(placeId)
        }

        override fun x(placeId: String?) {
            super.x(placeId)
            this@DioEventRouter.log("onAdReady: [" + placeId + "] ")
            listeners.get(placeId)?.x(placeId)
        }

        override fun S(placeId: String?) {
            super.S(placeId)
            this@DioEventRouter.log("onAdClose: [" + placeId + "] ")
            listeners.get(placeId)?.S(placeId)
        }

    }

    /**
     * Synchronized because every DioRewardedAd constructor calls this. Each call registers
     * routingListener and initialises the Controller again. Without a displayIoAppId in the install
     * config nothing is registered, so no events are routed.
     */
    @Synchronized
    fun init() {
        // clickUrl holds the display.io app ID from the install config.
        val clickUrl = InstallTracker.getInstance().config?.displayIoAppId
        if (clickUrl.isNullOrEmpty()) {
            if (debugEnabled) DebugLog.debug(logTag, "app key is null")
            return
        }
        val context = AppContext.getContext()
        // The routing listener is attached before the Controller is initialised with the context
        // and app ID.
        Controller.getInstance().M(routingListener)
        Controller.getInstance().M(context, clickUrl)
    }


    @JvmStatic
    fun register(unitId: String, eventListener: k) {
        // Empty unit IDs are skipped, so an ad that loads with an empty ID gets no events.
        if (unitId.isNotEmpty())
            listeners.put(unitId, eventListener)
    }

    @JvmStatic
    fun unregister(unitId: String, eventListener: k) {
        if (unitId.isNotEmpty()) {
            val listener = listeners.get(unitId)
            // The comparison uses ==, so the entry is removed only when the caller's own listener
            // is still stored there.
            if (listener != null && listener == eventListener) {
                listeners.remove(unitId)
            }
        }
    }

    @JvmStatic
    fun isDioActivity(activity: Activity?): Boolean {
        // Matches display.io's opaque and translucent full-screen activities.
        return activity is DioActivity || activity is DioTranslucentActivity
    }

    @JvmStatic
    fun log(message: String) {
        if (debugEnabled)
            DebugLog.debug(logTag, message)
    }

}
