/*
 * Loads the AdMob native adapters and checks the callbacks they send. load sets a recording
 * listener and the unit id, then drains the main looper so the fill or error has arrived before
 * any assertion. Slot is a layout with title, action and media views, which the adapters must
 * place inside the view they return. AdRequest.failUnits makes a unit id fail with a given code
 * and is cleared after each test.
 */
package com.ads.admob

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.M.M.M.ripple.AdListener
import com.M.M.M.ripple.BaseAd
import com.android.absbase.AppContext
import com.android.absbase.ui.view.ViewHolder
import com.google.android.gms.ads.AdRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The AdMob native adapters load through the Google Mobile Ads stand-in and wrap an ad slot's layout. */
@RunWith(RobolectricTestRunner::class)
class AdMobNativeAdapterTest {
    private val context: Context = AppContext.getContext()
    private val events = ArrayList<String>()

    @After
    fun tearDown() = AdRequest.failUnits.clear()

    /** The views of an ad slot, as BaseAdView's bridge hands them on. */
    private inner class Slot : ViewHolder {
        val layout = FrameLayout(context)
        val title = TextView(context)
        val action = TextView(context)
        val media = FrameLayout(context)
        init { listOf(title, action, media).forEach { layout.addView(it) } }
        override fun getActionView(): View = action
        override fun showContent() {}
        override fun hideContent() {}
        // Only title, action and media are given; every other slot view is null or a no-op.
        override fun handleFailure() = 0
        override fun getRootView(): View? = null
        override fun getRightIcon(): ImageView? = null
        override fun getBadgeCount() = 0
        override fun getLeftIcon(): ImageView? = null
        override fun getTitleView(): TextView = title
        override fun getSubtitleView(): TextView? = null
        override fun getDividerView(): View? = null
        override fun getContainer(): FrameLayout? = null
        override fun getMediaGroup() = media
        override fun getRippleEffect(): BaseAd? = null
        override fun handleIntent(extras: Intent) = false
        override fun getAdView(): View = layout
    }

    private fun <T : BaseAd> load(ad: T, unit: String): T {
        ad.listener = object : AdListener {
            override fun onStart() {}
            override fun onFill(ad: BaseAd) { events.add("fill") }
            override fun onError(error: String) { events.add("error $error") }
            override fun onClick() { events.add("click") }
            override fun onShow() { events.add("show") }
            override fun onClosed() {}
        }
        ad.setUnitId(unit)
        // Drains queued main-thread work, so the listener has heard fill or error by the time load
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return ad
    }

    @Test
    fun fillsWrapsTheSlotAndReportsShowAndClick() {
        val ad = load(AdMobNativeAdapter(context), "native")
        assertEquals("Ad", ad.title())
        assertEquals("Open", ad.callToAction())
        val slot = Slot()
        val adView = ad.createAdView(context, slot)!!
        // The adapter wraps the slot, so the slot's layout must now be a child of the returned
        // view.
        assertSame(adView, slot.layout.parent)
        slot.action.performClick()
        // The test never shows the ad, so "show" comes from building the ad view, and the click on
        // the action view follows it.
        assertEquals(listOf("fill", "show", "click"), events)
    }

    @Test
    fun contentOrAppInstallAdFillsAndWrapsTheSlot() {
        val ad = load(AdmobNativeAd(context), "native")
        assertEquals("Ad", ad.title())
        val slot = Slot()
        assertSame(ad.createNativeAdView(context, slot), slot.layout.parent)
        // The same wrap check for AdmobNativeAd through createNativeAdView; there is no click, so
        // only fill and show are expected.
        assertEquals(listOf("fill", "show"), events)
    }

    @Test
    fun failUnitReportsTheError() {
        AdRequest.failUnits["native"] = AdRequest.ERROR_CODE_NO_FILL
        load(AdMobNativeAdapter(context), "native")
        // The error reaches onError as "admob:" followed by the failure code, and no fill is
        // reported.
        assertEquals(listOf("error admob:3"), events)
    }

    @Test
    fun anEmulatorIsMarkedWithTheSdksEmulatorTestId() {
        // Sets Robolectric's device name to an emulator name, so deviceId must be the SDK's
        // emulator test id.
        ShadowBuild.setDevice("generic_x86")
        assertEquals(AdRequest.DEVICE_ID_EMULATOR, AdUtils.deviceId)
    }
}
