/*
 * Builds and runs one ad request. The builder calls pick the adapters, unit id, sub id and source.
 * The companion's loadAd then derives a cache key and serves a valid cached ad if there is one.
 * Otherwise it wires every BaseAd adapter to a PriorityLoader fed by the unit's waterfall from
 * AdPlacementConfig. LoadListener sits between the loader and the caller's AdLoadCallback: it
 * updates the request state, stores fills in the HELPER cache, counts shows through ShowCounter
 * and logs events. All builder calls must come before loadAd, since the key and the wiring are
 * computed only there.
 */
package com.ads.cache

import android.content.Context
import com.ads.core.appcache.tracking.AdPlacementConfig
import com.M.M.M.ripple.Ad
import com.M.M.M.ripple.AdInterface
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.BaseAd.ListenerAdapter
import com.ads.cache.AdCache.Companion.HELPER
import com.ads.admob.AdMobExpressAdapter
import com.ads.admob.AdMobNativeAdapter
import com.ads.mopub.MoPubBannerAd
import com.ads.mopub.MoPubNativeAd
import com.renbezo.ads.mediation.ripple.facebook.FacebookInterstitialAdapter
import com.renbezo.applovin.PopupAdapter
import com.renbezo.ads.mediation.ripple.facebook.BannerAdapter
import com.renbezo.ads.mediation.ripple.facebook.InterstitialAdapter
import com.renbezo.applovin.AppLovinBannerAd
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.utils.DebugChecker
import com.stats.EventLogger
import java.util.ArrayList

/**
 * Builder for one ad request. It collects adapters, unit, sub id and source, and loadAd either
 * serves a cached ad or runs the adapters through a PriorityLoader.
 */
class AdRequest {
    /**
     * May be null; LoadListener then still updates the state and the cache but notifies nobody.
     */
    var listener: AdLoadCallback? = null
    /**
     * Stays empty until loadAd computes it. onAdFilled stores each ad under whatever value it
     * holds at that moment.
     */
    @JvmField
    var cacheKey = ""
    /**
     * Adapters in the order the add methods were called. 12 is only the initial capacity, not a
     * limit.
     */
    val ads = ArrayList<Ad>(12)
    /**
     * Must be non-empty by the time loadAd runs, or the request fails at once.
     */
    private var unitId = ""
    private var subId = ""
    private var source = ""
    /**
     * Part of both the cache key and the show-counter key. It stays -1 unless a caller assigns it.
     */
    var index = -1
    private var cacheHit = false
    /**
     * loadAd moves this from IDLE to REQUESTING, and LoadListener then sets FAILED, LOADED,
     * SHOWING or CLICKED as events arrive. No ordering is enforced, so a click that follows a show
     * leaves CLICKED.
     */
    private var state = STATE_IDLE
    /**
     * When true, loadAd skips the cache lookup and always starts a fresh load.
     */
    private var cacheDisabled = false
    /**
     * Stamped at the end of loadAd, after dispatch has started.
     */
    private var requestTime: Long = 0

    /**
     * The source becomes the first part of the cache key and the adName of every BaseAd adapter.
     */
    fun setSource(source: String): AdRequest {
        this.source = source
        return this
    }

    /**
     * Each add method appends a new adapter. Calling one twice adds a second adapter of that kind,
     * and the loader registers both.
     */
    fun addNativeAdapter(context: Context): AdRequest {
        ads.add(BannerAdapter(context))
        return this
    }

    fun addInterstitialAdapter(context: Context): AdRequest {
        ads.add(InterstitialAdapter(context))
        return this
    }

    fun addRewardAdapters(context: Context): AdRequest {
        ads.add(AdMobExpressAdapter(context))
        ads.add(AdMobNativeAdapter(context))
        return this
    }

    fun addBannerAdapter(context: Context): AdRequest {
        ads.add(MoPubBannerAd(context))
        return this
    }

    fun addSplashAdapter(context: Context): AdRequest {
        ads.add(MoPubNativeAd(context))
        return this
    }

    fun addAppOpenAdapter(context: Context): AdRequest {
        ads.add(FacebookInterstitialAdapter(context))
        return this
    }

    fun addPopupAdapter(context: Context): AdRequest {
        ads.add(PopupAdapter(context))
        return this
    }

    fun addVideoAdapter(context: Context): AdRequest {
        ads.add(AppLovinBannerAd(context))
        return this
    }

    /**
     * This id becomes the loader's unit, and every event reported through reportSource begins with
     * it.
     */
    fun setUnitId(unitId: String): AdRequest {
        this.unitId = unitId
        return this
    }

    /**
     * An empty sub id is left out of the cache key. The show-counter key still ends with a
     * trailing underscore, for example "home_u1_2_".
     */
    fun setSubId(subId: String): AdRequest {
        this.subId = subId
        return this
    }

    /**
     * Forwards loader and adapter events to the request's listener and records the request state.
     * Each callback does nothing extra when listener is null.
     */
    class LoadListener internal constructor(private val base: AdRequest) : AdLoadCallback {
        /**
         * Pure relay: the request state is not touched here.
         */
        override fun onAdRequested() {
            if (base.listener != null) {
                base.listener!!.onAdRequested()
            }
        }

        override fun onAdCached(ad: Ad) {
            if (base.listener != null) {
                base.listener!!.onAdCached(ad)
            }
            if (ad is AdInterface) {
                // The listener sees the ad first, and only then is an AdInterface ad handed to
                // HELPER.destroy.
                AdCache.destroy(ad)
            }
            // A cached ad sets LOADED again rather than returning the request to IDLE.
            base.state = STATE_LOADED
        }

        /**
         * Unlike fill, show and click, a failure logs no event through reportSource.
         */
        override fun onAdFailed(reason: String) {
            base.state = STATE_FAILED
            if (base.listener != null) {
                base.listener!!.onAdFailed(reason)
            }
        }

        override fun onAdFilled(ad: Ad) {
            // The filled ad is cached under this request's key before the listener hears of it, so
            // a later loadAd with the same key can reuse it.
            HELPER.getInstance().put(base.cacheKey, ad)
            base.state = STATE_LOADED
            if (base.listener != null) {
                base.listener!!.onAdFilled(ad)
            }
            reportSource(base.unitId, "fill")
        }

        /**
         * Here the listener runs first, then the event is logged, and only then does the state
         * become CLICKED. onAdShown sets its state first.
         */
        override fun onAdClicked(ad: Ad) {
            if (base.listener != null) {
                base.listener!!.onAdClicked(ad)
            }
            reportSource(base.unitId, "click")
            base.state = STATE_CLICKED
        }

        override fun onAdShown(ad: Ad) {
            base.state = STATE_SHOWING
            // Show frequency is counted before the listener is notified, keyed by index, unit,
            // source and sub id.
            ShowCounter.getInstance().updateShowFrequency(base.index, base.unitId, base.source, base.subId)
            if (base.listener != null) {
                base.listener!!.onAdShown(ad)
            }
            reportSource(base.unitId, "show")
        }
    }

    companion object {
        /**
         * The state codes written to AdRequest.state; only these six values are ever assigned to
         * it.
         */
        private val STATE_IDLE = 0
        private var STATE_REQUESTING = 1
        private var STATE_FAILED = 2
        private var STATE_SHOWING = 3
        private var STATE_CLICKED = 4
        private var STATE_LOADED = 5

        /**
         * Call this after the builder calls. Each call rebuilds the key and creates a new loader
         * that takes over the adapters' listeners, so calling it twice on one request starts a
         * second dispatch.
         */
        fun loadAd(request: AdRequest) {
            // An empty unit id fails at once. State, cache key and the "request" event are left
            // untouched.
            if (request.unitId.isEmpty()) {
                if (request.listener != null) {
                    request.listener!!.onAdFailed("unit id is null")
                }
                return
            }
            // Set before the cache lookup, so a cache hit leaves the request in REQUESTING.
            request.state = STATE_REQUESTING
            // Example: source "home", unitId "u1", index 2 gives "home_u1_2". Sub id "s" makes it
            // "home_u1_2_s". The default index gives "home_u1_-1".
            request.cacheKey = request.source.toString() + "_" + request.unitId + "_" + request.index
            if (!request.subId.isEmpty()) {
                request.cacheKey += "_" + request.subId
            }
            // One LoadListener per loadAd call. It holds this request itself, so its state writes
            // land here.
            val listener = LoadListener(request)
            if (!request.cacheDisabled) {
                // The lookup uses the freshly built key, so changing the source, unit, index or
                // sub id between calls misses entries cached earlier.
                val ad = HELPER.getInstance().get(request.cacheKey)
                if (ad != null) {
                    // A hit is served only when the entry is a still-valid BaseAd and a listener
                    // is set. The cached ad is rewired to this request's LoadListener so its later
                    // show and click events reach this request.
                    if (ad is BaseAd && ad.isValid) {
                        request.cacheHit = true
                        ad.listener = ListenerAdapter(ad, listener)
                        if (request.listener != null) {
                            // The caller's listener is called directly here, not through
                            // LoadListener. A hit therefore logs neither fill nor request, and
                            // requestTime is not stamped.
                            request.listener!!.onAdFilled(ad)
                            return
                        }
                    }
                    // Reached for a non-BaseAd entry, an expired one, or a valid one with no
                    // listener. The entry is released and a fresh load follows.
                    HELPER.getInstance().release(request.cacheKey, false)
                }
            }
            // Built from the unit id. Its key property, read below, decides whether anything is
            // dispatched.
            val loader = PriorityLoader(request.unitId)
            // With no adapters nothing is registered, yet the loader still gets its listener, its
            // queue and a dispatch when it has a key.
            if (request.ads.size > 0) {
                // Copied to an array so it can be spread into registerHandlers.
                val handlers = request.ads.toTypedArray()
                for (ad in handlers) {
                    // Non-BaseAd adapters are still registered, but keep their own listener,
                    // adName and cacheKey.
                    if (ad is BaseAd) {
                        // Adapter events go to the loader rather than straight to the request.
                        ad.listener = loader
                        // Every BaseAd adapter carries the same source and cache key as the
                        // request.
                        ad.adName = request.source
                        ad.cacheKey = request.cacheKey
                    }
                }
                loader.registerHandlers(*handlers)
            }
            loader.listener = listener
            val id = loader.key
            // With no loader key nothing is dispatched and no error callback fires. The request
            // time and "request" event are still recorded below.
            if (id != null && id.isNotEmpty()) {
                // Each dispatch starts with an empty error buffer.
                loader.errors = StringBuilder()
                // No stored priorities for the key yields an empty queue rather than null.
                val iterator = AdPlacementConfig.loadFromLocal().requestIfStale(id)?.iterator()
                        ?: ArrayList<AdPlacementConfig.AdPriority>().iterator()
                // The queue yields entries in the unit's JSON array order, which is the
                // waterfall's priority order.
                loader.queue = iterator
                // dispatchNext runs only after the handlers, the listener, the errors and the
                // queue are all set.
                loader.dispatchNext()
            } else {
                if (DebugChecker.isDebuggable()) {
                    DebugLog.debug(loader.tag, "id is null...")
                }
            }
            // If dispatchNext reports synchronously, those callbacks run before this stamp and
            // before the request event is logged.
            request.requestTime = System.currentTimeMillis()
            reportSource(request.unitId, "request")
        }

        /**
         * Every caller passes a unit id as source, not the request's source field.
         */
        fun reportSource(source: String?, action: String?) {
            // Example: unitId "u1" and action "fill" log "u1_fill". A null source logs "_fill".
            EventLogger.log("ad", "source", "entrance", (source ?: "") + "_" + action)
        }
    }
}
