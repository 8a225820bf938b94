/*
 * Tests RatePrompt.ShowCondition: a forced prompt shows the rate dialog, an unforced one shows at
 * most once a day, and the dialog's buttons lead to the store, a star dialog, or a feedback mail.
 * Each test clears default preferences and builds a plain activity as host. prompt() returns
 * whether the condition showed a dialog, and click() presses a view in the latest dialog and idles
 * the main looper for a second.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.M.M.feedback.RateManager
import com.all.`in`.one.R
import com.android.absbase.utils.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatePromptTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The forced flag gets past the daily limit, as the second test shows.
     */
    private fun prompt(forced: Boolean) = RatePrompt.ShowCondition().also { it.forced = forced }.shouldShow(activity)

    private fun click(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun forcedConditionShowsTheRateDialog() {
        assertTrue(prompt(forced = true))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RateManager.RateConfirmDialog && dialog.isShowing)
    }

    @Test
    fun unforcedPromptShowsOnceADay() {
        assertTrue(prompt(forced = false))
        assertFalse(prompt(forced = false))
        // Even after the daily limit is used up, a forced prompt still shows.
        assertTrue(prompt(forced = true))
    }

    @Test
    fun unforcedPromptShowsOnceOnALaterDayToo() {
        assertTrue(prompt(forced = false))
        // The day the count was kept for is now yesterday.
        PrefStore.getStore(PrefStore.getDefaultSpName()).putLong("cm_loat_dkekf", System.currentTimeMillis() - 86400000L)
        // With the stored time moved back 86,400,000 ms (one day), the count starts over: one more
        // unforced prompt shows, and the next is refused.
        assertTrue(prompt(forced = false))
        assertFalse(prompt(forced = false))
    }

    @Test
    fun likeOpensTheStoreAndTheRatedVersionStaysQuiet() {
        prompt(forced = true)
        // OK on the first dialog opens the app's store page; after that even a forced prompt
        // returns false.
        click(R.id.ok)
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.evdarix.deskclock", store.dataString)
        assertFalse(prompt(forced = true))
    }

    @Test
    @Config(qualifiers = "en-rIN")
    fun inTheStarRegionFiveStarsOpenTheStoreOneStarDoesNot() {
        // Under the en-rIN locale, OK leads to a star dialog instead of the store: one star opens
        // nothing, while five stars open the store page.
        prompt(forced = true)
        click(R.id.ok)
        assertTrue(ShadowDialog.getLatestDialog() is RateManager.RateStarDialog)
        click(R.id.iv_star_1)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        prompt(forced = true)
        click(R.id.ok)
        click(R.id.iv_star_5)
        assertEquals("market://details?id=com.evdarix.deskclock",
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun laterOpensFeedbackToTheAppsAddress() {
        prompt(forced = true)
        // Cancel starts an ACTION_SENDTO mail intent to the app's feedback address, with a subject
        // built from the app name.
        click(R.id.cancel)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        assertEquals("Feedback for " + activity.getString(com.evdarix.deskclock.R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
