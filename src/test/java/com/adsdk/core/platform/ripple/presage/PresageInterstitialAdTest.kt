/*
 * Sets the Presage app key in InstallTracker's config, loads a unit with a recording listener,
 * drains the main looper so the fill has arrived, then calls showAd. Robolectric records the
 * started activity, which must be Presage's interstitial activity. The listener must have heard
 * fill and then show.
 */
package com.adsdk.core.platform.ripple.presage

import android.os.Looper
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd
import com.bumi.ads.core.InstallTracker
import io.presage.interstitial.ui.InterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Presage, started with its key from the install config: the interstitial fills and shows. */
@RunWith(RobolectricTestRunner::class)
class PresageInterstitialAdTest {
    @Test
    fun interstitialFillsAndShows() {
        val events = ArrayList<String>()
        // Set before the adapter is created, since the adapter is started with the key from the
        // install config.
        InstallTracker.instance.config.presageAppKey = "key"
        val ad = PresageInterstitialAd(RuntimeEnvironment.getApplication())
        ad.listener = object : AdListener {
            override fun onStart() {}
            override fun onFill(ad: BaseAd) { events.add("fill") }
            override fun onError(error: String) { events.add("error $error") }
            override fun onClick() {}
            override fun onShow() { events.add("show") }
            override fun onClosed() {}
        }
        ad.setUnitId("unit")
        // Drains queued main-thread work so the ad has filled before showAd is called.
        shadowOf(Looper.getMainLooper()).idle()
        ad.showAd()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, started.component?.className)
        assertEquals(listOf("fill", "show"), events)
    }
}
