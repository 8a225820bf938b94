/*
 * Loads single network adapters with a recording listener, draining the main looper so each fill
 * or error has arrived. AdColony and IronSource fill, and their showAd starts the SDK's
 * interstitial activity; IronSource first needs an app key in InstallTracker's config. A zone
 * listed in AdColony.failZones gets no fill, and the Amazon and Vungle adapters report an
 * unsupported error.
 */
package com.adsdk.core.platform.ripple.networks

import android.os.Looper
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd
import com.adcolony.sdk.AdColonyInterstitialActivity
import com.ads.amazon.AmazonInterstitialAd
import com.ads.ironsource.IronSourceBannerAd
import com.adsdk.core.platform.ripple.vungle.VungleAd
import com.bumi.ads.core.InstallTracker
import com.ironsource.sdk.controller.InterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AdColony and IronSource fill from their SDKs and show; a zone with no fill, Amazon and Vungle fail. */
@RunWith(RobolectricTestRunner::class)
class NetworkAdsTest {
    private val events = ArrayList<String>()
    private val recorder = object : AdListener {
        override fun onStart() {}
        override fun onFill(ad: BaseAd) { events.add("fill") }
        override fun onError(error: String) { events.add("error $error") }
        override fun onClick() {}
        override fun onShow() { events.add("show") }
        override fun onClosed() {}
    }
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun load(ad: BaseAd, unit: String) {
        ad.listener = recorder
        ad.setUnitId(unit)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun adColonyFillsAndShows() {
        val ad = AdColonyAd(app)
        load(ad, "zone")
        ad.showAd()
        assertEquals(AdColonyInterstitialActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The AdColony activity starts, yet only fill reaches the listener.
        assertEquals(listOf("fill"), events)
    }

    @Test
    fun ironSourceInterstitialAndBannerFillAndShow() {
        InstallTracker.instance.config.ironSourceAppKey = "key"
        val interstitial = IronSourceAd(app)
        // Loaded with an empty unit id; the interstitial's fill and show are recorded before the
        // banner loads.
        load(interstitial, "")
        interstitial.showAd()
        assertEquals(InterstitialActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val banner = IronSourceBannerAd(app)
        load(banner, "banner")
        assertNotNull(banner.getBannerView())
        // The banner's view is only read and never shown, so it adds a fill and no second show.
        assertEquals(listOf("fill", "show", "fill"), events)
    }

    @Test
    fun noFillAndUnsupportedNetworksReportErrors() {
        com.adcolony.sdk.AdColony.failZones.add("empty")
        load(AdColonyAd(app), "empty")
        load(AmazonInterstitialAd(app), "unit")
        load(VungleAd(app), "unit")
        // One error per adapter, in load order, each carrying the message that adapter reports.
        assertEquals(listOf("error no filled", "error amazon not support...", "error vungle not support..."), events)
    }
}
