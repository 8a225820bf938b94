/*
 * Requests a native ad for unit "ad6" through the shared AdCache and waits for it to load. It then
 * hands the cache key to a FlowAdView slot built from the small flow layout. The key returned by
 * request is the only link between the cache entry and the slot: AdItem wraps it, and the slot
 * renders the entry as a UnifiedNativeAdView. Closing the slot takes the ad view out again.
 */
package com.evdarix.deskclock.ad

import android.os.Looper
import android.widget.TextView
import com.ads.cache.AdCache
import com.ads.cache.AdRequest
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An in-app ad slot: unit "ad6" (the menu's) fills from the shipped waterfall and FlowAdView shows it. */
@RunWith(RobolectricTestRunner::class)
class FlowAdViewTest {
    @Test
    fun cachedNativeAdShowsInTheSlot() {
        val request = AdRequest().setSource("dropdown_menu").addRewardAdapters(AppContext.getContext()).setUnitId("ad6")
        val key = AdCache.getInstance().request(request)
        // Runs the load work posted to the main looper, so isLoaded can be true before the slot is
        // filled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdCache.getInstance().isLoaded(key))

        val slot = FlowAdView.create()
        // The layout must be set before setAdItem, since setAdItem is what inflates and fills the
        // ad view.
        slot.setAdLayoutId(R.layout.ad_flow_small_view)
        slot.setAdItem(AdItem(key))
        // The test expects the ad view at child index 1 and one other child at index 0.
        val adView = slot.getChildAt(1) as UnifiedNativeAdView
        assertEquals("Ad", adView.findViewById<TextView>(R.id.ad_tv_title).text.toString())

        slot.close()
        // After close only that first child remains.
        assertEquals(1, slot.childCount)
    }
}
