package com.renbezo.applovin

import android.os.Looper
import android.view.View
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd
import com.applovin.adview.AppLovinInterstitialActivity
import com.bumi.ads.core.InstallTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AppLovin, with its SDK key in the install config: the interstitial and the native popup fill and show. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdsTest {
    private val events = ArrayList<String>()
    private val recorder = object : AdListener {
        override fun onStart() { events.add("start") }
        override fun onFill(ad: BaseAd) { events.add("fill") }
        override fun onError(error: String) { events.add("error $error") }
        override fun onClick() { events.add("click") }
        override fun onShow() { events.add("show") }
        override fun onClosed() { events.add("closed") }
    }

    @Test
    fun interstitialFillsShowsAndReportsClickAndClose() {
        InstallTracker.instance.config.appLovinSdkKey = "key"
        val ad = AppLovinInterstitialAd2(RuntimeEnvironment.getApplication())
        ad.listener = recorder
        ad.setUnitId("inter")
        shadowOf(Looper.getMainLooper()).idle()
        ad.showAd()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(AppLovinInterstitialActivity::class.java, intent).setup()
        screen.get().findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        screen.destroy()
        assertEquals(listOf("start", "fill", "show", "click", "closed"), events)
    }

    @Test
    fun popupFillsWithANativeAdAndCountsTheImpression() {
        InstallTracker.instance.config.appLovinSdkKey = "key"
        val ad = PopupAdapter(RuntimeEnvironment.getApplication())
        ad.listener = recorder
        ad.setUnitId("native")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ad", ad.title())
        assertNotNull(ad.getContentView())
        ad.registerView(View(RuntimeEnvironment.getApplication()), null, null)
        assertEquals(listOf("start", "fill", "show"), events)
    }
}
