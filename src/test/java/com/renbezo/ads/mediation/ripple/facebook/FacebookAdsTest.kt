package com.renbezo.ads.mediation.ripple.facebook

import android.view.View
import com.M.M.M.ripple.BaseAd
import com.M.M.M.ripple.NativeAdSource
import com.ads.cache.AdRequest as CacheAdRequest
import com.ads.cache.PriorityLoader
import com.ads.cache.runWaterfall
import com.ads.core.appcache.tracking.AdPlacementConfig
import com.android.absbase.AppContext
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The menu's unit "ad6" walks its shipped waterfall over the adapters DeskClock.initAd registers; AdMob has no fill. */
@RunWith(RobolectricTestRunner::class)
class FacebookAdsTest {
    private val events = ArrayList<String>()

    @Before
    fun noAdMobFill() {
        AdRequest.failUnits["menu_native"] = AdRequest.ERROR_CODE_NO_FILL
        AdRequest.failUnits["menu_express"] = AdRequest.ERROR_CODE_NO_FILL
    }

    @After
    fun tearDown() {
        AdRequest.failUnits.clear()
        NativeAd.failPlacements.clear()
    }

    private fun load(): PriorityLoader {
        val context = AppContext.getContext()
        val ads = CacheAdRequest().addRewardAdapters(context).addInterstitialAdapter(context)
                .addSplashAdapter(context).addPopupAdapter(context).addVideoAdapter(context).ads
        return runWaterfall("ad6", ads, AdPlacementConfig.loadFromLocal().requestIfStale("ad6")!!.iterator(), events)
    }

    @Test
    fun facebookNativeFillsAfterAdMobAndCountsImpressionAndClick() {
        val ad = load().unit as NativeAdSource
        assertEquals("Ad", ad.title())
        val view = View(AppContext.getContext())
        (ad as BaseAd).registerView(view, view, null)
        view.performClick()
        assertEquals(listOf("filled 12", "shown 12", "clicked 12"), events)
    }

    @Test
    fun failedFacebookLoadHandsOnToMoPub() {
        NativeAd.failPlacements.add("menu_facebook_native")
        assertEquals(32, load().unit!!.getAdType())
        assertEquals(listOf("filled 32"), events)
    }
}
