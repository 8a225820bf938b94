/*
 * Builds the ad list from AdRequest's splash and banner adapters and runs it through runWaterfall
 * with a native unit (type 32) and then a banner unit (type 30). MoPubNative.failUnits makes a
 * unit fail, so one test sees the native ad fill and the other sees it hand on to the banner. The
 * set is cleared after each test.
 */
package com.ads.mopub

import android.view.View
import com.M.M.M.ripple.BannerAdSource
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.ads.cache.AdRequest
import com.ads.cache.runWaterfall
import com.ads.core.appcache.tracking.AdUnit
import com.android.absbase.AppContext
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MoPubNative
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The MoPub native and banner adapters, as AdRequest adds them, run through the ads core's waterfall. */
@RunWith(RobolectricTestRunner::class)
class MoPubAdsTest {
    private val events = ArrayList<String>()

    @After
    fun tearDown() = MoPubNative.failUnits.clear()

    private fun load(): BaseAd {
        val context = AppContext.getContext()
        val ads = AdRequest().addSplashAdapter(context).addBannerAdapter(context).ads
        return runWaterfall("ad9", ads, listOf(AdUnit(32, "native"), AdUnit(30, "banner")).iterator(), events).unit!!
    }

    @Test
    fun nativeFillsAndCountsImpressionAndClick() {
        val ad = load()
        assertEquals("Ad", (ad as NativeAdSource).title())
        val view = View(AppContext.getContext())
        // Registering the view counts the impression, and clicking it counts the click, so shown
        // and clicked follow filled.
        ad.registerView(view, view, null)
        view.performClick()
        assertEquals(listOf("filled 32", "shown 32", "clicked 32"), events)
    }

    @Test
    fun failedNativeHandsOnToTheBannerWhichShows() {
        MoPubNative.failUnits.add("native")
        val ad = load()
        assertTrue((ad as BannerAdSource).getBannerView() is MoPubView)
        // Registering the banner's view with no click targets reports only the show.
        ad.registerView(View(AppContext.getContext()), null, null)
        assertEquals(listOf("filled 30", "shown 30"), events)
    }
}
