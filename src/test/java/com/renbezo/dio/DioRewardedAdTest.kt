package com.renbezo.dio

import android.os.Looper
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd
import com.bumi.ads.core.InstallTracker
import io.display.sdk.DioActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** display.io, with its app id in the install config: the router hands the placement's events to the ad. */
@RunWith(RobolectricTestRunner::class)
class DioRewardedAdTest {
    @Test
    fun rewardedAdFillsThroughTheRouterAndShows() {
        val events = ArrayList<String>()
        InstallTracker.instance.config.displayIoAppId = "app"
        val ad = DioRewardedAd(RuntimeEnvironment.getApplication())
        ad.listener = object : AdListener {
            override fun onStart() {}
            override fun onFill(ad: BaseAd) { events.add("fill") }
            override fun onError(error: String) { events.add("error $error") }
            override fun onClick() {}
            override fun onShow() { events.add("show") }
            override fun onClosed() {}
        }
        ad.setUnitId("placement")
        shadowOf(Looper.getMainLooper()).idle()
        ad.showAd()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DioActivity::class.java.name, started.component?.className)
        assertEquals(listOf("fill", "show"), events)
    }
}
