/*
 * Drives the ad that goes with dismissing an AdDialogFragment. showDialog adds the fragment to the
 * host's child fragment manager. Showing and dismissing it runs the request for unit "ad8" through
 * the waterfall entries in order, taken either from the shipped default or from JSON stored under
 * AdPlacementConfig's preference key. A filled ad reaches SuggestActivity as a cache key in the
 * intent; when every entry fails, the rate prompt opens instead. AdRequest.failUnits makes the
 * named units fail with a given error code, and both it and the fragment's unit map are cleared
 * after each test so no outcome carries over.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Fragment
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import com.M.M.feedback.RateManager
import com.ads.cache.AdCache
import com.ads.core.appcache.tracking.AdPlacementConfig
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.PrefStore
import com.applovin.adview.AppLovinAdView
import com.all.`in`.one.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The dialog-dismiss ad: AdDialogFragment requests unit "ad8" through the shipped waterfall (interstitial, then banner) or a stored one. */
@RunWith(RobolectricTestRunner::class)
class AdDialogFragmentTest {
    private lateinit var activity: Activity
    private lateinit var host: Fragment

    /**
     * This minimal callback returns null from createDialog and consumes no touches or back
     * presses, so only its key and unit id shape the run.
     */
    private val callback = object : AdDialogFragment.DialogCallback {
        override fun getDialogKey() = "test_dialog"
        override fun getAdUnitId() = "ad8"
        override fun createDialog(fragment: AdDialogFragment): Dialog? = null
        override fun setupDialog(dialog: Dialog) {}
        override fun consumeTouchOutside(event: MotionEvent) = false
        override fun consumeBackPress() = false
    }

    @Before
    fun setUp() {
        // Clearing the default preference store removes choices left behind by earlier tests
        // before each run.
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        host = Fragment()
        activity.fragmentManager.beginTransaction().add(host, "host").commitNow()
    }

    @After
    fun tearDown() {
        AdRequest.failUnits.clear()
        AdDialogFragment.getAdUnitMap().clear()
    }

    /**
     * Both idles are needed. Showing commits a transaction and starts the request, and dismissing
     * posts the follow-up that starts SuggestActivity or shows the prompt.
     */
    private fun showAndDismiss() {
        AdDialogFragment.showDialog(host, callback)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = host.childFragmentManager.findFragmentByTag(android.app.DialogFragment::class.java.name) as AdDialogFragment
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun failedInterstitialHandsOnToTheBannerWhichShowsInSuggestActivity() {
        AdRequest.failUnits["dialog_interstitial"] = AdRequest.ERROR_CODE_NO_FILL
        showAndDismiss()
        val intent = shadowOf(AppContext.getContext() as Application).nextStartedActivity
        assertEquals(SuggestActivity::class.java.name, intent.component!!.className)
        // The intent carries only a cache key under "key_1". The type recorded for that key is 20,
        // and the activity built from the intent must find an AdView in its container.
        assertEquals(20, AdCache.AdCacheHelper.typeOf(intent.getStringExtra("key_1")))

        assertSuggestShows(intent, AdView::class.java)
    }

    /**
     * commit writes the JSON synchronously, before the request reads it. Keys are unit ids, each
     * mapping to an ordered list of entries with an id and a unit uid.
     */
    private fun storeWaterfall(json: String) =
        AppContext.getContext().getSharedPreferences(AdPlacementConfig.PREFS, 0).edit().putString(AdPlacementConfig.KEY, json).commit()

    @Test
    fun withTheAppsKeysTheAppLovinBannerFillsWhenTheUnitsBeforeItFail() {
        // With two entries, the failed interstitial hands on to the entry with id 40, and that id
        // becomes the cached type checked below.
        storeWaterfall("""{"ad8": [{"id": 21, "uid": "dialog_interstitial"}, {"id": 40, "uid": "dialog_applovin_banner"}]}""")
        AdRequest.failUnits["dialog_interstitial"] = AdRequest.ERROR_CODE_NO_FILL
        showAndDismiss()
        val intent = shadowOf(AppContext.getContext() as Application).nextStartedActivity
        assertEquals(40, AdCache.AdCacheHelper.typeOf(intent.getStringExtra("key_1")))
        assertSuggestShows(intent, AppLovinAdView::class.java)
    }

    @Test
    fun withNoAdapterLeftTheRatePromptIsForced() {
        // a stored waterfall of the two AdMob entries only
        storeWaterfall("""{"ad8": [{"id": 21, "uid": "dialog_interstitial"}, {"id": 20, "uid": "dialog_banner"}]}""")
        AdRequest.failUnits["dialog_interstitial"] = AdRequest.ERROR_CODE_NO_FILL
        AdRequest.failUnits["dialog_banner"] = AdRequest.ERROR_CODE_NETWORK_ERROR
        showAndDismiss()
        // Both entries failed, so no activity was started and the latest dialog is RateManager's
        // confirm dialog.
        assertNull(shadowOf(AppContext.getContext() as Application).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog() is RateManager.RateConfirmDialog)

        // the failed request is not kept: the next dialog requests again, and the banner now fills
        AdRequest.failUnits.remove("dialog_banner")
        showAndDismiss()
        assertEquals(SuggestActivity::class.java.name, shadowOf(AppContext.getContext() as Application).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDialogRecreatedWithoutItsCallbackClosesInsteadOfShowingEmpty() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.get().fragmentManager.beginTransaction().add(Fragment(), "host").commitNow()
        // under a key of its own, so its request leaves the other tests' ads alone
        AdDialogFragment.showDialog(controller.get().fragmentManager.findFragmentByTag("host"),
                object : AdDialogFragment.DialogCallback by callback { override fun getDialogKey() = "restored_dialog" })
        shadowOf(Looper.getMainLooper()).idle()
        // The callback lives only in memory, so the fragment restored by recreate has none and
        // must remove itself rather than show an empty dialog.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val host = controller.get().fragmentManager.findFragmentByTag("host")
        assertNull(host.childFragmentManager.findFragmentByTag(android.app.DialogFragment::class.java.name))
    }

    /**
     * Builds SuggestActivity from the intent and searches the whole view tree under
     * layout_adcontainer for the banner class, since the ad view may sit at any depth.
     */
    private fun assertSuggestShows(intent: Intent, banner: Class<*>) {
        val suggest = Robolectric.buildActivity(SuggestActivity::class.java, intent).setup().get()
        assertTrue(holds(suggest.findViewById(R.id.layout_adcontainer), banner))
        // closing it discards the shown ad, so no later request is served from the cache
        suggest.finish()
    }

    /**
     * Depth-first search: true when the view itself, or any of its descendants, is an instance of
     * the class.
     */
    private fun holds(view: android.view.View, banner: Class<*>): Boolean = banner.isInstance(view) ||
            view is android.view.ViewGroup && (0 until view.childCount).any { holds(view.getChildAt(it), banner) }
}
