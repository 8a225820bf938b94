/*
 * Loads each display.io ad format from hand-written JSON ad data on Robolectric. Interstitial and
 * rewarded ads are then shown in a DioGenericActivity, and the tests check both the ad's own state
 * and the event names that EventTracker records. Helpers build each format from shared creative
 * snippets. loaded() calls load and drains the main looper, so posted work finishes before
 * isLoaded is read.
 */
package io.display.sdk.ads.formats

import android.os.Looper
import android.view.ViewGroup
import io.display.sdk.DioGenericActivity
import io.display.sdk.EventTracker
import io.display.sdk.ads.AdBase
import org.json.JSONObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The display.io ad formats on the SDK stand-ins: load from ad data, render, report events. */
@RunWith(RobolectricTestRunner::class)
class AdFormatsTest {

    /**
     * Each snippet is a bare key and array, not a whole object, so it can be spliced between the
     * braces of a creatives object.
     */
    private val video = """"video":[{"creativeUrl":"https://cdn.example/v.mp4","duration":2}]"""
    private val carousel = """"carousel":[{"creativeUrl":"https://cdn.example/c.png","width":320,"height":480}]"""

    /**
     * The videoUrl parameter lets slipsStayMended pass an empty URL, and icon200 has no scheme so
     * that the http: prefix can be checked.
     */
    private fun interactive(videoUrl: String = "https://cdn.example/v.mp4") = InteractiveAd("p1", JSONObject(
        """{"template":"video","icon100":"https://cdn.example/i.png","icon200":"//cdn.example/j.png",
           "appName":"App","callToAction":"Install","clickUrl":"https://shop.example/app",
           "creatives":{"video":[{"creativeUrl":"$videoUrl","duration":2}],$carousel}}"""), null)

    /**
     * The third argument carries the reward that rewardedVideoPaysItsRewardOnceWatched expects
     * back as coins and 5.
     */
    private fun rewarded() = RewardedVideoAd("p2", JSONObject(
        """{"format":"in_app","icon200":"https://cdn.example/i.png","creatives":{$video,$carousel}}"""),
        JSONObject("""{"rewardName":"coins","rewardAmount":5}"""))

    private fun mraid(data: String) = object : MraidAd("p3", JSONObject(data), null) {
        override fun attachView() {}
    }

    private fun loaded(ad: AdBase): Boolean {
        ad.load()
        shadowOf(Looper.getMainLooper()).idle()
        return ad.isLoaded
    }

    /**
     * Each recorded event is an array whose first element is the event name; the rewarded test
     * also reads the third element for the reward.
     */
    private fun events() = EventTracker.getInstance().events.map { it[0] as String }

    @Test
    fun eachFormatLoadsFromItsAdDataAndReportsLoaded() {
        assertTrue(loaded(IconAd("p0", JSONObject("""{"icon100":"https://cdn.example/i.png","videoUrl":"//cdn.example/v/a.mp4"}"""), null)))
        assertTrue(loaded(interactive()))
        assertTrue(loaded(rewarded()))
        assertTrue(loaded(object : CtvAd("p4", JSONObject("""{"ctv":"https://cdn.example/ctv.png"}"""), null) {}))
        assertTrue(loaded(mraid("""{"markup":"<p>Ad</p>"}""")))

        // With isMraid set, markup alone does not finish loading; the ad waits for its WebView
        // page, which Robolectric never loads by itself.
        val ad = mraid("""{"isMraid":true,"markup":"<p>Ad</p>"}""")
        assertFalse(loaded(ad))
        shadowOf(ad.webView).webViewClient.onPageFinished(ad.webView, "file:///android_asset/") // the page is up
        assertTrue(ad.isLoaded)
        // Six ads reached loaded, the isMraid one only after its page finished, and each reported
        // onAdReady once.
        assertEquals(6, events().count { it == "onAdReady" })
    }

    @Test
    fun interstitialRendersIntoItsActivityAndReportsShownAndClick() {
        val ad = interactive()
        loaded(ad)
        // setup drives create, start and resume, so show gets a live activity.
        val activity = Robolectric.buildActivity(DioGenericActivity::class.java).setup().get()
        ad.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("onAdShown" in events())

        val template = ad.templateView.templateData as ViewGroup
        template.getChildAt(template.childCount - 1).performClick() // the call-to-action
        // nextStartedActivity captures the intent the click started, and its data must be
        // clickUrl.
        assertEquals("https://shop.example/app", shadowOf(activity).nextStartedActivity.data.toString())
        assertTrue("onAdClick" in events())
    }

    @Test
    fun interstitialWithoutAKnownTemplateClosesItsActivity() {
        // No template key, only a carousel, so show has nothing to render and finishes the
        // activity.
        val ad = InteractiveAd("p1", JSONObject("""{"creatives":{$carousel}}"""), null)
        loaded(ad)
        val activity = Robolectric.buildActivity(DioGenericActivity::class.java).setup().get()
        ad.show(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rewardedVideoPaysItsRewardOnceWatched() {
        val ad = rewarded()
        loaded(ad)
        val activity = Robolectric.buildActivity(DioGenericActivity::class.java).setup().get()
        ad.show(activity)
        assertFalse(activity.closeEnabled)
        // Close stays off while the 2-second video creative plays; 3 seconds of looper time let it
        // finish, which enables close and pays the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.closeEnabled)
        assertEquals(listOf("onAdReady", "onAdShown", "onRewardedVideoCompleted"), events())
        assertTrue(EventTracker.getInstance().events.last()[2] is RewardedVideoAd.Reward)
        val reward = EventTracker.getInstance().events.last()[2] as RewardedVideoAd.Reward
        assertEquals(listOf("coins", 5), listOf(reward.name, reward.amount))
    }

    @Test
    fun slipsStayMended() {
        // A loaded video counts towards the ad; a failed one fails it.
        assertFalse(loaded(interactive(videoUrl = "")))
        // https URLs are kept; only scheme-less ones get "http:".
        val ad = interactive()
        loaded(ad)
        assertEquals("https://cdn.example/i.png", ad.icon100Component.url)
        assertEquals("http://cdn.example/j.png", ad.icon200Component.url)
        // An icon ad with no assets still finishes loading.
        assertTrue(loaded(IconAd("p0", JSONObject("{}"), null)))
        // No "imp" / "clickTracking": no beacons; with "imp" the metric goes on it.
        val plain = mraid("""{"isMraid":true,"markup":"<p>Ad</p>"}""")
        plain.load()
        plain.fireClickTracking()
        assertEquals(emptyList<String>(), plain.beacons)
        val tracked = mraid("""{"isMraid":true,"markup":"<p>Ad</p>","imp":"https://t.example/i?id=1"}""")
        tracked.load()
        assertEquals(listOf("https://t.example/i?id=1&metric=adLoad"), tracked.beacons)
    }
}
