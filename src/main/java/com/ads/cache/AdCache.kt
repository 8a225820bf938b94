/*
 * Keeps ad objects and pending requests in one process-wide map keyed by strings, where the
 * request for key k sits under "request_" + k beside the ad stored under k. put replaces an entry
 * and destroys the displaced object unless it is the same instance, while release and isLoaded
 * remove entries and destroy them. Lookups, type checks and destroy unwrap a PriorityLoader to its
 * unit. The nested helper closes recognised activities and resolves ad type codes, and the
 * companion hands out the one instance built by the private constructor.
 */
package com.ads.cache

import android.app.Activity
import com.M.M.M.ripple.BaseAd
import com.adsdk.core.platform.ripple.networks.AdColonyInitializer
import com.ads.admob.AdUtils
import com.ads.amazon.LogFlags
import com.renbezo.applovin.AppLovinManager
import com.renbezo.dio.DioEventRouter
import com.adsdk.core.platform.ripple.vungle.FeatureFlags
import com.ads.cache.ripple.helper.AdHelper
import com.ads.ironsource.BannerHolder
import com.ads.mopub.MoPubActivityChecker
import com.ads.mopub.MoPubNativeAd
import com.adsdk.core.platform.ripple.presage.PresageManager
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.DebugChecker
import com.applovin.adview.AppLovinInterstitialActivity
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.mopub.mobileads.MoPubView

class AdCache private constructor() {

    private val store = ObjectCache()


    /**
     * Returns true for any non-null entry, after unwrapping a PriorityLoader to its unit, so a
     * loader that has not filled yet counts as not loaded. A BaseAd that reports itself invalid is
     * evicted and destroyed here, so this check can change the cache.
     */
    fun isLoaded(key: String?): Boolean {

        if (key.isNullOrEmpty()) {
            return false
        }
        var ad: Any?
        if (store.store.containsKey(key)) {
            ad = store[key]
            if (ad != null && ad is PriorityLoader) {
                ad = ad.unit
            }
            if (ad != null) {
                when (ad) {
                    is BaseAd -> {
                        if (!ad.isValid) {
                            // Removing before destroying means a lookup running at the same time
                            // already misses this key.
                            store.remove(key)
                            destroy(ad)
                            return false
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Starts the load and then files the request under its derived slot; for example cacheKey
     * "home" is stored as "request_home". A null or empty cacheKey stores nothing and is returned
     * as it is.
     */
    fun request(request: AdRequest): String? {
        AdRequest.loadAd(request)
        val cacheKey = request.cacheKey

        if (!cacheKey.isNullOrEmpty()) {
            val requestKey = requestKey(cacheKey)
            // Detaching the superseded request's listener first keeps it from calling back after
            // it has been replaced.
            clearRequest(requestKey)
            put(requestKey, request)
        }
        return cacheKey
    }


    /**
     * Nulls the listener of a removed AdRequest so a load still in flight has no callback to
     * reach. Other values under this key are dropped without being destroyed.
     */
    private fun clearRequest(key: String?) {
        if (!key.isNullOrEmpty()) {
            val old = store.remove(key)
            if (old is AdRequest) {
                old.listener = null
            }
        }
    }

    /**
     * With check true, a BaseAd that is unshown and still valid stays cached. A PriorityLoader is
     * not unwrapped by this test, so it is always removed and destroyed. The request slot for the
     * key is cleared in every case with a non-empty key.
     */
    fun release(key: String?, check: Boolean) {

        if (key.isNullOrEmpty()) {
            return
        }
        var shouldRelease = true

        if (check) {
            val old = store[key]
            shouldRelease = !(old is BaseAd && !old.shown && old.isValid)

        }
        if (shouldRelease) {
            destroy(store.remove(key))
        }
        clearRequest(requestKey(key ?: ""))
    }

    /**
     * Ignores a null or empty key and a null value. Putting the same instance again does not
     * destroy it; any other previous value is destroyed before the new one is stored.
     */
    fun put(key: String?, value: Any?) {

        if (key.isNullOrEmpty() || value == null) {
            return
        }

        val old = store.remove(key)
        if (old != null && old !== value) {
            destroy(old)
        }
        store.store.put(key!!, value)

    }

    operator fun get(key: String?): Any? {
        return if (key.isNullOrEmpty()) {
            return null
        } else store[key]
    }

    class AdCacheHelper internal constructor() {
        fun getInstance(): AdCache = instance

        companion object {
            /**
             * Closes the activity only when isSafeToShow accepts it and it is not already
             * finishing; an AppLovin interstitial is dismissed through its own API instead of
             * finish. Exceptions are swallowed, printed only in debuggable builds, and give false.
             */
            fun finishActivity(activity: Activity?): Boolean {
                if (activity != null && isSafeToShow(activity)) {
                    try {
                        if (!activity.isFinishing()) {
                            if (activity is AppLovinInterstitialActivity) {
                                activity.dismiss()
                            } else {
                                activity.finish()
                            }
                            return true
                        }
                    } catch (e: Exception) {
                        if (DebugChecker.isDebuggable()) {
                            e.printStackTrace()
                        }
                    }

                }
                return false
            }

            /**
             * Returns true when the activity is a SuggestActivity or any of the listed checkers
             * accepts it; the || chain stops at the first match.
             */
            fun isSafeToShow(activity: Activity): Boolean {
                if (activity is SuggestActivity
                    || AdUtils.isAdActivity(activity)
                    || AdHelper.isAdActivity(activity)
                    || MoPubActivityChecker.isMoPubActivity(activity)
                    || AppLovinManager.isAppLovinActivity(activity)
                    || run {
                        LogFlags.isEnabled()
                        AdColonyInitializer.isInterstitialActivity(activity)
                    }
                    || DioEventRouter.isDioActivity(activity)
                    || BannerHolder.isControllerActivity(activity)
                    || PresageManager.isPresageActivity(activity)
                ) {
                    return true
                }
                FeatureFlags.isEnabled()
                return false
            }

            /**
             * Accepts an ad, a PriorityLoader or a string key looked up in the default cache. For
             * example, a key whose entry is a loader with a filled unit returns that unit's
             * getAdType(), and a loader with no unit returns 0.
             */
            fun typeOf(o: Any?): Int {
                var ad: Any? = o ?: return 0
                if (ad is String) {
                    ad = AdCache.storeOf(AdCache.getDefault()).get(ad)
                }
                if (ad is BaseAd) {
                    return ad.getAdType()
                }
                if (ad is PriorityLoader) {
                    ad = ad.unit
                }
                if (ad == null) {
                    return 0
                }
                if (ad is BaseAd)
                    return ad.getAdType()
                // Facebook native ads report type 12
                if (ad is NativeAd) {
                    return 12
                }
                return 0
            }
        }
    }

    companion object {

        val HELPER = AdCacheHelper()
        private val instance = AdCache()

        fun storeOf(cache: AdCache): ObjectCache {
            return cache.store
        }

        fun getDefault(): AdCache {
            return instance
        }

        /**
         * A PriorityLoader is emptied first, so a later dispatchNext finds no queue and no
         * listener and only sets the error state; its former unit is then destroyed. Objects of
         * types not listed below are left untouched.
         */
        fun destroy(o: Any?) {
            if (o == null) {
                return
            }
            val ad = if (o is PriorityLoader) {
                val unit = o.unit
                o.unit = null
                o.listener = null
                o.queue = null
                o.handlers.clear()
                unit
            } else {
                o
            }
            when (ad) {
                is BaseAd -> {
                    ad.unregisterView()
                    ad.destroy()
                }
                is NativeAd -> {
                    ad.unregisterView()
                    ad.destroy()
                }
                is AdView -> {
                    ad.destroy()
                }
                is MoPubView -> {
                    ad.destroy()
                }
                is MoPubNativeAd.NativeHolder -> {
                    ad.destroy()
                }
            }
        }

        @JvmStatic
        fun getInstance(): AdCache {
            return instance
        }

        @JvmStatic
        fun discard(cache: AdCache, key: String?) {
            cache.release(key, true)
        }

        @JvmStatic
        fun getType(o: Any?): Int {
            return AdCacheHelper.typeOf(o)
        }

        /**
         * Lets request entries share the ad map without colliding, as long as no ad key itself
         * begins with "request_".
         */
        private fun requestKey(cacheKey: String): String {
            return "request_$cacheKey"
        }
    }
}
