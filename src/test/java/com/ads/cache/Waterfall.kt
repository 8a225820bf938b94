/*
 * Wires a PriorityLoader as AdRequest.loadAd does. Each ad's listener is the loader, the ads are
 * registered as handlers, and a callback records each event as a short string with the ad type.
 * The queue is set before dispatchNext starts the waterfall. Draining the main looper before
 * returning lets the whole run finish, so callers read the outcome from events and loader.unit.
 */
package com.ads.cache

import android.os.Looper
import com.M.M.M.ripple.Ad
import com.M.M.M.ripple.BaseAd
import com.ads.core.appcache.tracking.AdUnit
import org.robolectric.Shadows.shadowOf

/** Runs a PriorityLoader over ads as AdRequest.loadAd wires it, recording each callback in events. */
fun runWaterfall(key: String, ads: List<Ad?>, queue: Iterator<AdUnit>, events: MutableList<String>): PriorityLoader {
    val loader = PriorityLoader(key)
    // The cast throws on a null entry or on an ad that is not a BaseAd.
    ads.forEach { (it as BaseAd).listener = loader }
    loader.registerHandlers(*ads.toTypedArray())
    loader.listener = object : AdLoadCallback {
        override fun onAdRequested() { events.add("requested") }
        override fun onAdCached(ad: Ad) { events.add("cached") }
        override fun onAdFilled(ad: Ad) { events.add("filled ${ad.getAdType()}") }
        override fun onAdShown(ad: Ad) { events.add("shown ${ad.getAdType()}") }
        override fun onAdFailed(error: String) { events.add("failed $error") }
        override fun onAdClicked(ad: Ad) { events.add("clicked ${ad.getAdType()}") }
    }
    loader.queue = queue
    loader.dispatchNext()
    shadowOf(Looper.getMainLooper()).idle()
    return loader
}
