/*
 * Runs PriorityLoader's waterfall over an AdMob banner adapter and an interstitial adapter, then
 * checks which ad it keeps. load queues three units: the interstitial (type 21), type 5 with no
 * registered adapter, and the banner (type 20). The first unit that fills ends the waterfall, and
 * a failing unit hands on to the next. When none is left, the failure message joins each unit's
 * reason in order.
 */
package com.ads.cache

import android.app.Application
import com.M.M.M.ripple.AdInterface
import com.ads.admob.AdmobBannerAd
import com.ads.admob.AdmobInterstitialAd
import com.ads.core.appcache.tracking.AdUnit
import com.android.absbase.AppContext
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The waterfall over the AdMob adapters (on their stand-in), wired as com.ads.cache.AdRequest.loadAd wires it. */
@RunWith(RobolectricTestRunner::class)
class PriorityLoaderTest {
    private val events = ArrayList<String>()

    @After
    fun tearDown() = AdRequest.failUnits.clear()

    private fun load(): PriorityLoader {
        val context = AppContext.getContext()
        val ads = listOf(AdmobBannerAd(context), AdmobInterstitialAd(context))
        // the interstitial first, then a type with no adapter, then the banner
        return runWaterfall("ad9", ads, listOf(AdUnit(21, "inter"), AdUnit(5, "x"), AdUnit(20, "banner")).iterator(), events)
    }

    @Test
    fun firstFillIsKeptAndShows() {
        val loader = load()
        // The interstitial fills first, and only one filled event is recorded.
        assertEquals(listOf("filled 21"), events)
        (loader.unit as AdInterface).showAd()
        // Showing the interstitial starts AdActivity, which Robolectric records; the shown event
        // follows the filled one.
        val started = shadowOf(AppContext.getContext() as Application).nextStartedActivity
        assertEquals(AdActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("filled 21", "shown 21"), events)
    }

    @Test
    fun failedAdapterHandsOnToTheNext() {
        AdRequest.failUnits["inter"] = AdRequest.ERROR_CODE_NO_FILL
        // The interstitial fails and type 5 has no adapter, so the banner is the ad kept.
        assertEquals(20, load().unit!!.getAdType())
        assertEquals(listOf("filled 20"), events)
    }

    @Test
    fun noAdapterLeftFailsWithEachReason() {
        AdRequest.failUnits["inter"] = AdRequest.ERROR_CODE_NO_FILL
        AdRequest.failUnits["banner"] = AdRequest.ERROR_CODE_NETWORK_ERROR
        load()
        // Reasons are joined in queue order, each followed by '|': no fill for the interstitial,
        // "no register" for type 5, then the banner's network error.
        assertEquals(listOf("failed no fill|type 5 no register|network error|"), events)
    }
}
